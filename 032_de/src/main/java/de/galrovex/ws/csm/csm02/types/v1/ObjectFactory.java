package de.galrovex.ws.csm.csm02.types.v1;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the de.galrovex.ws.csm.csm02.types.v1 package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * These names must match the schema element names and namespace exactly, or the service will
	 * not recognise the wrapped request and response elements.
	 */
	private final static QName _CmpResponse_QNAME = new QName(
			"http://ws.galrovex.de/csm/csm02/types/v1", "CmpResponse");
	private final static QName _CmpRequest_QNAME = new QName(
			"http://ws.galrovex.de/csm/csm02/types/v1", "CmpRequest");
	private final static QName _IsAliveReq_QNAME = new QName(
			"http://ws.galrovex.de/csm/csm02/types/v1", "IsAliveReq");
	private final static QName _IsAliveRsp_QNAME = new QName(
			"http://ws.galrovex.de/csm/csm02/types/v1", "IsAliveRsp");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package:
	 * de.galrovex.ws.csm.csm02.types.v1
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link IsAliveRspType }
	 * 
	 */
	public IsAliveRspType createIsAliveRspType() {
		return new IsAliveRspType();
	}

	/**
	 * Create an instance of {@link CmpType }
	 * 
	 */
	public CmpType createCmpType() {
		return new CmpType();
	}

	/**
	 * Create an instance of {@link IsAliveReqType }
	 * 
	 */
	public IsAliveReqType createIsAliveReqType() {
		return new IsAliveReqType();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link CmpType }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.galrovex.de/csm/csm02/types/v1", name = "CmpResponse")
	public JAXBElement<CmpType> createCmpResponse(CmpType value) {
		// CmpRequest and CmpResponse share CmpType, so only the element name passed here tells the
		// two messages apart on the wire. The null scope declares it a global element.
		return new JAXBElement<CmpType>(_CmpResponse_QNAME, CmpType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link CmpType }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.galrovex.de/csm/csm02/types/v1", name = "CmpRequest")
	public JAXBElement<CmpType> createCmpRequest(CmpType value) {
		return new JAXBElement<CmpType>(_CmpRequest_QNAME, CmpType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link IsAliveReqType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.galrovex.de/csm/csm02/types/v1", name = "IsAliveReq")
	public JAXBElement<IsAliveReqType> createIsAliveReq(IsAliveReqType value) {
		// Wraps the request type under the IsAliveReq element name so it can be marshalled as a
		// top-level element.
		return new JAXBElement<IsAliveReqType>(_IsAliveReq_QNAME,
				IsAliveReqType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link IsAliveRspType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://ws.galrovex.de/csm/csm02/types/v1", name = "IsAliveRsp")
	public JAXBElement<IsAliveRspType> createIsAliveRsp(IsAliveRspType value) {
		return new JAXBElement<IsAliveRspType>(_IsAliveRsp_QNAME,
				IsAliveRspType.class, null, value);
	}

}

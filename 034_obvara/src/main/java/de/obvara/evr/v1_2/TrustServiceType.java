package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Information regarding the trust service.
 * <p>
 * Java class for TrustServiceType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="TrustServiceType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ServiceTypeIdentifier" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ServiceName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ServiceProviderName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TSLInformation" type="TSLInformationType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
	name = "TrustServiceType",
	propOrder = { "serviceTypeIdentifier", "serviceName",
			"serviceProviderName", "tslInformation" })
public class TrustServiceType {

	// These identifier and name fields are required by the schema, but the setters accept null. In
	// that case the element is dropped on output.
	@XmlElement(name = "ServiceTypeIdentifier", required = true)
	protected String serviceTypeIdentifier;

	@XmlElement(name = "ServiceName", required = true)
	protected String serviceName;

	@XmlElement(name = "ServiceProviderName")
	protected String serviceProviderName;

	// The getter and setter for this field are named getTSLInformation and setTSLInformation,
	// while the field is tslInformation. Binding is by field, so the accessor names do not matter
	// to JAXB.
	@XmlElement(name = "TSLInformation")
	protected TSLInformationType tslInformation;

	/**
	 * Gets the value of the serviceName property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getServiceName() {
		return this.serviceName;
	}

	/**
	 * Gets the value of the serviceProviderName property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getServiceProviderName() {
		return this.serviceProviderName;
	}

	/**
	 * Gets the value of the serviceTypeIdentifier property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getServiceTypeIdentifier() {
		return this.serviceTypeIdentifier;
	}

	/**
	 * Gets the value of the tslInformation property.
	 *
	 * @return possible object is {@link TSLInformationType }
	 *
	 */
	public TSLInformationType getTSLInformation() {
		return this.tslInformation;
	}

	/**
	 * Sets the value of the serviceName property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setServiceName(String value) {
		this.serviceName = value;
	}

	/**
	 * Sets the value of the serviceProviderName property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setServiceProviderName(String value) {
		this.serviceProviderName = value;
	}

	/**
	 * Sets the value of the serviceTypeIdentifier property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setServiceTypeIdentifier(String value) {
		this.serviceTypeIdentifier = value;
	}

	/**
	 * Sets the value of the tslInformation property.
	 *
	 * @param value
	 *            allowed object is {@link TSLInformationType }
	 *
	 */
	public void setTSLInformation(TSLInformationType value) {
		this.tslInformation = value;
	}

}

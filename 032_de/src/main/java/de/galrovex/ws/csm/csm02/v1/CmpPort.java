/*
 * Declares a SOAP service with two operations. One exchanges a CmpType carrying PKI message bytes
 * for another CmpType. The other answers a liveness request with an IsAliveRspType. The bare
 * parameter style makes each request and response body the element itself: CmpRequest/CmpResponse
 * or IsAliveReq/IsAliveRsp, as declared in ObjectFactory.
 */
package de.galrovex.ws.csm.csm02.v1;

import de.galrovex.ws.csm.csm02.types.v1.CmpType;
import de.galrovex.ws.csm.csm02.types.v1.IsAliveReqType;
import de.galrovex.ws.csm.csm02.types.v1.IsAliveRspType;
import de.galrovex.ws.csm.csm02.types.v1.ObjectFactory;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * XmlSeeAlso registers ObjectFactory so JAXB knows the element declarations that wrap these types.
 */
@WebService(targetNamespace = "http://ws.galrovex.de/csm/csm02/v1", name = "CmpPort")
@XmlSeeAlso({ ObjectFactory.class })
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface CmpPort {

	@WebResult(name = "CmpResponse", targetNamespace = "http://ws.galrovex.de/csm/csm02/types/v1", partName = "CmpResponse")
	@WebMethod(operationName = "CmpRequest", action = "CmpRequest")
	public CmpType cmpRequest(@WebParam(partName = "CmpRequest", name = "CmpRequest", targetNamespace = "http://ws.galrovex.de/csm/csm02/types/v1") CmpType request);

	@WebResult(name = "IsAliveRsp", targetNamespace = "http://ws.galrovex.de/csm/csm02/types/v1", partName = "IsAliveResponse")
	@WebMethod(operationName = "IsAlive", action = "IsAlive")
	public IsAliveRspType isAlive(@WebParam(partName = "IsAlive", name = "IsAliveReq", targetNamespace = "http://ws.galrovex.de/csm/csm02/types/v1") IsAliveReqType request);

}

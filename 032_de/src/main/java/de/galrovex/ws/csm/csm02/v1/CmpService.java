/*
 * A JAX-WS client service that resolves a default WSDL once at class load and hands out CmpPort
 * proxies for the CmpSoap12 port. Constructors without a WSDL URL use that default, and those
 * without a QName use SERVICE.
 */
package de.galrovex.ws.csm.csm02.v1;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "CmpService", wsdlLocation = "wsdl/cmp.wsdl", targetNamespace = "http://ws.galrovex.de/csm/csm02/v1")
public class CmpService extends Service {

	public final static URL WSDL_LOCATION;

	public final static QName SERVICE = new QName(
			"http://ws.galrovex.de/csm/csm02/v1", "CmpService");
	public final static QName CmpSoap12 = new QName(
			"http://ws.galrovex.de/csm/csm02/v1", "CmpSoap12");
	static {
		// A relative path is resolved against this class's package first, then from the
		// class-loader root.
		URL url = CmpService.class.getResource("wsdl/cmp.wsdl");
		
		if(url == null) {
			url = CmpService.class.getClassLoader().getResource("wsdl/cmp.wsdl");
		}
		// A missing WSDL is only logged. WSDL_LOCATION then stays null, and the constructors
		// without a URL pass null on to Service.
		if (url == null) {
			Logger.getLogger(CmpService.class.getName())
					.log(Level.INFO,
							"Can not initialize the default wsdl from {0}",
							"wsdl/cmp.wsdl");
		}
		WSDL_LOCATION = url;
	}

	public CmpService(URL wsdlLocation) {
		super(wsdlLocation, SERVICE);
	}

	public CmpService(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public CmpService() {
		super(WSDL_LOCATION, SERVICE);
	}

	public CmpService(WebServiceFeature... features) {
		super(WSDL_LOCATION, SERVICE, features);
	}

	public CmpService(URL wsdlLocation, WebServiceFeature... features) {
		super(wsdlLocation, SERVICE, features);
	}

	public CmpService(URL wsdlLocation, QName serviceName,
			WebServiceFeature... features) {
		super(wsdlLocation, serviceName, features);
	}

	/**
	 * 
	 * @return returns CmpPort
	 */
	@WebEndpoint(name = "CmpSoap12")
	public CmpPort getCmpSoap12() {
		// Each call asks the Service for a proxy typed as CmpPort for the port named by CmpSoap12.
		return super.getPort(CmpSoap12, CmpPort.class);
	}

	/**
	 * 
	 * @param features
	 *            A list of {@link javax.xml.ws.WebServiceFeature} to configure
	 *            on the proxy. Supported features not in the
	 *            <code>features</code> parameter will have their default values.
	 * @return returns CmpPort
	 */
	@WebEndpoint(name = "CmpSoap12")
	public CmpPort getCmpSoap12(WebServiceFeature... features) {
		return super.getPort(CmpSoap12, CmpPort.class, features);
	}

}

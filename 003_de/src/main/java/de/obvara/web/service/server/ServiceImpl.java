package de.obvara.web.service.server;

import javax.annotation.Resource;
import javax.xml.ws.WebServiceContext;

/**
 * Base of the service implementations; the container injects the context of the current call.
 */
public class ServiceImpl implements Service {

	@Resource
	private WebServiceContext webServiceContext;

	protected WebServiceContext getWebServiceContext() {
		return webServiceContext;
	}

}

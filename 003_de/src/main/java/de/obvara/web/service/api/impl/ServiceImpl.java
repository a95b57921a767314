/*
 * Base class for web service implementations that get a WebServiceContext injected through
 * @Resource. Subclasses use it to obtain the client id from ServiceTools and to map paths onto the
 * file system of the hosting web application.
 */
package de.obvara.web.service.api.impl;

import de.obvara.web.service.api.Service;
import de.obvara.web.service.tools.ServiceTools;

import javax.annotation.Resource;
import javax.servlet.ServletContext;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

/**
 * A generic implementation for remote service interfaces.
 * 
 */
public class ServiceImpl implements Service {

	static final long serialVersionUID = 1L;

	@Resource
	private WebServiceContext webServiceContext;

	protected String getClientId() {
		return ServiceTools.getClientId(webServiceContext);
	}

	protected String getRealPath(String path) {
		// Each missing layer (no injected context, no message context, or no ServletContext under
		// the standard key) returns the path unchanged.
		if (webServiceContext == null) {
			return path;
		}
		MessageContext context = webServiceContext.getMessageContext();
		if (context == null) {
			return path;
		}
		if (!(context.get("javax.xml.ws.servlet.context") instanceof ServletContext)) { //$NON-NLS-1$
			// if not running in a web application ... do nothing ...
			return path;
		}
		ServletContext servletContext = (ServletContext) context.get("javax.xml.ws.servlet.context"); //$NON-NLS-1$
		// ServletContext.getRealPath returns null when the container cannot translate the path.
		return servletContext.getRealPath(path);
	}

	protected WebServiceContext getWebServiceContext() {
		return webServiceContext;
	}
}

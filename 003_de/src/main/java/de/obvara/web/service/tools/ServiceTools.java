package de.obvara.web.service.tools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

/**
 * Utility methods for the service environment.
 * 
 */
public class ServiceTools {

	/**
	 * Answer a qualifier for the client, built from its remote host and
	 * address.
	 * 
	 * @param context
	 * 
	 * @return A qualifier for the client, or "&lt;unknown&gt;" if no http
	 *         request is available.
	 */
	static public String getClientId(WebServiceContext context) {
		HttpServletRequest request = getHttpRequest(context);
		if (request == null) {
			return "<unknown>";
		}
		// Remote host may equal the address when the container does not resolve names.
		return request.getRemoteHost() + "[" + request.getRemoteAddr() + "]";
	}

	/**
	 * Answer the http request of the message context, or null if not
	 * available.
	 * 
	 * @param context
	 * 
	 * @return The http request or null.
	 */
	static public HttpServletRequest getHttpRequest(WebServiceContext context) {
		if (context == null) {
			return null;
		}
		MessageContext messageContext = context.getMessageContext();
		if (messageContext == null) {
			return null;
		}
		// MessageContext.SERVLET_REQUEST is the standard key; "HTTP.REQUEST" is tried for runtimes
		// that store the request only under that name. The instanceof check also
		// yields null when the transport is not servlet based.
		Object o = messageContext.get(MessageContext.SERVLET_REQUEST);
		if (!(o instanceof HttpServletRequest)) {
			o = messageContext.get("HTTP.REQUEST");
		}
		if (o instanceof HttpServletRequest) {
			return (HttpServletRequest) o;
		}
		return null;
	}

	/**
	 * @param context
	 * @param create
	 * 
	 * @return The http session or null if no http request is available.
	 */
	static public HttpSession getHttpSession(WebServiceContext context,
			boolean create) {
		HttpServletRequest request = getHttpRequest(context);
		if (request == null) {
			return null;
		}
		// With create false this returns null when the client has no session yet.
		return request.getSession(create);
	}

	/**
	 * @return pathInfo
	 */
	static public String getPathInfo(WebServiceContext context) {
		// Unlike getHttpRequest, a null context is not checked here and throws a
		// NullPointerException.
		MessageContext messageContext = context.getMessageContext();
		if (messageContext == null) {
			return "<unknown>";
		}
		// The cast assumes PATH_INFO holds a String; any other type throws ClassCastException.
		String pathInfo = (String) messageContext
				.get(MessageContext.PATH_INFO);
		if (pathInfo == null) {
			return "<unknown>";
		}
		return pathInfo;
	}

}

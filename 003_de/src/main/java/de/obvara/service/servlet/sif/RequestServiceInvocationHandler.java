/*
 * Invokes the servlet's container service with the name and arguments collected by earlier
 * handlers, and stores the returned value as the message result. The container session is read
 * from the HTTP session before the call and written back afterwards. Request attributes are copied
 * into the service request and back out. A retry exception becomes a 503 status, and other service
 * exceptions are unwrapped to their cause.
 */
package de.obvara.service.servlet.sif;

import de.obvara.service.api.ServiceException;
import de.obvara.service.api.ServiceRetryException;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.IServiceContainerServiceRequest;
import de.obvara.service.container.IServiceContainerServiceResponse;
import de.obvara.service.container.IServiceContainerSession;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A {@link IMessageHandler} that calls the service container.
 * 
 */
public class RequestServiceInvocationHandler extends CommonMessageHandler {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The attribute name for the state of the server service.
	 */
	protected static final String ATTR_SESSION = "session";

	/**
	 * Returns null both when there is no HTTP session and when it carries no container session;
	 * getSession(false) avoids creating a session just to read it.
	 */
	protected IServiceContainerSession getSession(HttpServletRequest httpRequest) {
		HttpSession session = httpRequest.getSession(false);
		if (session == null) {
			return null;
		}
		return (IServiceContainerSession) session.getAttribute(ATTR_SESSION);
	}

	@Override
	@SuppressWarnings("resource")
	public void handle(IMessage message) throws Exception {
		IServiceContainerService service = message.getServlet()
				.getServiceContainerService();
		// Without a container service the handler returns and leaves the result untouched.
		if (service == null) {
			Log.debug("SIF no service implementation at '"
					+ message.getRequest().getRequestURI() + "'");
			return;
		}
		IServiceContainerSession session = null;
		IServiceContainerServiceRequest serviceRequest = null;
		IServiceContainerServiceResponse serviceResponse = null;
		try {
			session = getSession(message.getRequest());
			Log.debug("SIF invocation attach protocol session {}", session);
			IArgs args = message.getArgs();
			String name = (String) message.getArgs().get("_name");
			// argsText is built on every call but only logged at TRACE; at other levels just the
			// name is logged.
			String argsText = ArgTools
					.toPrintString(
							args,
							"",
							new String[] { "_name", RequestDecodeHandler.ARG_CONTENT,
									RequestArgsAddDefaultsHandler.ARG_REQUEST,
									RequestArgsAddDefaultsHandler.ARG_RESPONSE,
									RequestArgsAddDefaultsHandler.ARG_SERVLET,
									RequestArgsAddDefaultsHandler.ARG_ARGS });
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("SIF invocation request {}({}{})", name,
						(argsText.isEmpty() ? "" : "\n"), argsText);
			} else {
				Log.debug("SIF invocation request {}", name);
			}
			serviceRequest = service.createServiceRequest(name, args,
					session);
			serviceResponse = service.createServiceResponse();
			// Attributes are copied before invoke, so the service sees values that earlier
			// handlers put on the servlet request.
			Enumeration<String> attributeNames = message.getRequest()
					.getAttributeNames();
			while (attributeNames.hasMoreElements()) {
				String name2 = attributeNames.nextElement();
				serviceRequest.getServiceRequest().setAttribute(name2,
						message.getRequest().getAttribute(name2));
			}
			service.getDecoratedService().invoke(
					serviceRequest.getServiceRequest(),
					serviceResponse.getServiceResponse());
			// After invoke, each String-keyed attribute of the service request is copied back onto
			// the servlet request; other keys are skipped because setAttribute needs a String
			// name.
			Object[] attributeKeys = serviceRequest.getAttributeKeys();
			for (int i = 0; i < attributeKeys.length; i++) {
				Object key = attributeKeys[i];
				if (key instanceof String) {
					message.getRequest().setAttribute((String) key,
							serviceRequest.getServiceRequest().getAttribute(key));
				}
			}
			Object value = serviceResponse.getServiceResponse().getValue();
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("SIF invocation response {} ->{}", name, value);
			} else {
				Log.debug("SIF invocation response {}", name);
			}
			message.setResult(value);
		} catch (ServiceRetryException e) {
			Log.debug("SIF retry request");
			// A retry exception does not propagate: the response gets status 503 and the result
			// stays as it was.
			message.getResponse().setStatus(
					HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			return;
		} catch (ServiceException e) {
			// When the cause is an Exception it is rethrown, so a wrapped IOException reaches
			// later handlers as an IOException. With no cause, or an Error as cause, the
			// ServiceException itself is thrown.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw e;
		} finally {
			// Runs on success and on failure once a service request exists, and writes back the
			// session the request ends with, which may differ from the one read earlier.
			if (serviceRequest != null) {
				session = serviceRequest.getServiceContainerSession();
				setSession(message.getRequest(), session);
			}
		}
	}

	/**
	 * This is called to set the session of the container to the http session.
	 * <p>
	 * To keep the {@link IServiceContainerSession} valid it is stored in the
	 * session of the servlet engine. If the session is disposed, the http
	 * session is invalidated.
	 * <p>
	 * If null is set as session, the attribute is removed from the http
	 * session.
	 * 
	 * @param httpRequest
	 *            the HttpServletRequest
	 * @param session
	 *            the IServiceContainerSession to set
	 */
	protected void setSession(HttpServletRequest httpRequest,
			IServiceContainerSession session) {
		// getSession(true) runs before the disposed check, so a disposed container session with no
		// HTTP session still creates one and then invalidates it.
		if (session == null) {
			HttpSession httpSession = httpRequest.getSession(false);
			if (httpSession == null) {
				return;
			}
			httpSession.removeAttribute(ATTR_SESSION);
		} else {
			HttpSession httpSession = httpRequest.getSession(true);
			if (session.isDisposed()) {
				httpSession.invalidate();
			} else {
				httpSession.setAttribute(ATTR_SESSION, session);
			}
		}
	}

}

/*
 * Gives access to the service container through plain HTTP GET or POST. Each request becomes an
 * argument map. The service name comes from the _name argument or the first path segment. The
 * container's decorated service is then invoked with that name, the arguments and the caller's
 * container session. That session lives in the HTTP session under ATTR_SESSION and is written back
 * after every call. Request attributes travel into the service request and back. Names starting
 * with system: are answered by the servlet itself, and basicService returns the service response
 * value.
 */
package de.obvara.service.servlet.http;

import de.obvara.service.api.ServiceException;
import de.obvara.service.api.ServiceRetryException;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.IServiceContainerServiceRequest;
import de.obvara.service.container.IServiceContainerServiceResponse;
import de.obvara.service.container.IServiceContainerSession;
import de.obvara.service.servlet.common.IServiceContainerServiceServlet;
import de.obvara.servlet.common.CommonServlet;
import de.obvara.servlet.common.CommonServletRequest;
import de.obvara.servlet.common.CommonServletResponse;
import de.obvara.servlet.common.ServletTools;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.attachment.Attachment;
import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.result.LocatorBasedResult;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * An implementation of an {@link IServiceContainerServiceServlet} providing
 * access to the service container by a simple http call (GET/POST).
 * 
 */
public class ServiceServlet extends CommonServlet implements IServiceContainerServiceServlet {

	public static final String INITPARAM_ARGNAMECONTENT = "argnameContent";

	public static final String INITPARAM_ARGNAMEATTACHMENTS = "argnameAttachments";

	/**
	 * Reserved argument keys under which createArgs stores the servlet request, the response, the
	 * parameters, the upload locator and this servlet.
	 */
	protected static final String ARG_PARAMS = "_params";

	protected static final String ARG_REQUEST = "_request";

	protected static final String ARG_RESPONSE = "_response";

	public static final String ARG_SERVLET = "_servlet";

	protected static final String ARG_UPLOAD = "_upload";

	protected static final String ARG_UPLOADS = "_uploads";

	private static final ILogger Log = PACKAGE.Log;

	private IServiceContainerService serviceContainerService;

	/**
	 * Argument names that createArgs fills with the upload locator and the attachments, but only
	 * when no request parameter already supplied a value under that name.
	 */
	private String argnameContent = "document";

	private String argnameAttachments = "attachments";

	protected static final String ATTR_SESSION = "session";

	public ServiceServlet() {
		super();
	}

	protected void basicDestroy() {
	}

	protected void basicInit(ServletConfig config) throws ServletException {
	}

	protected Object basicService(CommonServletRequest request,
			CommonServletResponse response) throws Exception {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG,
					"ServiceServlet enter service '" + request.getRequestURI()
							+ "'");
		}
		Throwable throwable = null;
		IServiceContainerServiceRequest wrappedServiceRequest = null;
		IServiceContainerServiceResponse wrappedServiceResponse = null;
		try {
			IArgs args = createArgs(request, response);
			// Name resolution: an explicit _name argument wins. Otherwise the first path segment
			// is used, so path info /orders/42 gives orders. No path info or an empty segment, as
			// for "/", falls back to _OnService.
			String name = (String) args.get("_name");
			if (StringTools.isEmpty(name)) {
				String path = request.getPathInfo();
				if (path != null) {
					if (path.startsWith("/")) {
						path = path.substring(1);
					}
					int pos = path.indexOf('/');
					if (pos >= 0) {
						path = path.substring(0, pos);
					}
					name = path;
				}
			}
			if (StringTools.isEmpty(name)) {
				name = "_OnService";
			}
			// Requests for favicon.ico yield null without reaching the container.
			if (name.equals("favicon.ico")) {
				return null;
			}
			// System names are matched by suffix only, so system:ping and system:x:ping both
			// return success; any other system: name throws.
			if (name.startsWith("system:")) {
				if (name.endsWith(":ping")) {
					return "success";
				}
				if (name.endsWith(":console")) {
					return createConsole(request, response, args);
				}
				throw new UnsupportedOperationException("operation " + name
						+ " not supported");
			} else if (getServiceContainerService() != null) {
				if (Log.isLoggable(Level.DEBUG)) {
					Log.log(Level.DEBUG, "ServiceServlet invoke implementation '"
							+ request.getRequestURI() + "'");
				}
				// The session may be null when the client has none; the finally block stores the
				// session held by the service request afterward, so a service can start, replace
				// or end it.
				IServiceContainerSession serviceContainerSession = getSession(request);
				wrappedServiceRequest = getServiceContainerService().createServiceRequest(
						name, args, serviceContainerSession);
				wrappedServiceResponse = getServiceContainerService().createServiceResponse();
				// Every servlet request attribute is copied into the service request before the
				// call. After the call, String-keyed attributes are copied back, including values
				// the service changed or added.
				for (Enumeration e = request.getAttributeNames(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					wrappedServiceRequest.getServiceRequest().setAttribute(key,
							request.getAttribute(key));
				}
				getServiceContainerService().getDecoratedService().invoke(
						wrappedServiceRequest.getServiceRequest(),
						wrappedServiceResponse.getServiceResponse());
				// copy the service request attributes back to the servlet request
				Object[] attributeKeys = wrappedServiceRequest.getAttributeKeys();
				for (int i = 0; i < attributeKeys.length; i++) {
					Object key = attributeKeys[i];
					if (key instanceof String) {
						Object newValue = wrappedServiceRequest.getServiceRequest().getAttribute(
								key);
						request.setAttribute((String) key, newValue);
					}
				}
				return wrappedServiceResponse.getServiceResponse().getValue();
			} else {
				if (Log.isLoggable(Level.DEBUG)) {
					Log.log(Level.DEBUG,
							"ServiceServlet has no service implementation at '"
									+ request.getRequestURI() + "'");
				}
			}
			// Reached only when no container service is set; the request is answered with null.
			return null;
		} catch (ServiceRetryException e) {
			// A retry request is answered with status 503 and a null result instead of an
			// exception.
			if (Log.isLoggable(Level.DEBUG)) {
				Log.log(Level.DEBUG, "ServiceServlet retry request '" + request.getRequestURI()
						+ "'");
			}
			response.setStatus(503); // Service temporarily unavailable
			return null;
		} catch (ServiceException e) {
			// A ServiceException is unwrapped: a cause that is an Exception, such as a wrapped
			// IOException, is rethrown as itself. A missing cause or an Error cause rethrows the
			// ServiceException.
			throwable = e.getCause() == null ? e : e.getCause();
			if (throwable instanceof Exception) {
				throw (Exception) throwable;
			} else {
				throw e;
			}
		} finally {
			// Runs after failures as well, so a session change made before an exception is still
			// saved; a null session removes the stored attribute.
			if (wrappedServiceRequest != null) {
				setSession(request, wrappedServiceRequest.getServiceContainerSession());
			}
		}
	}

	protected IArgs createArgs(CommonServletRequest request,
			CommonServletResponse response) throws ServletException, IOException {
		// Each request parameter is stored through ArgTools.putPath under its name, and the
		// reserved entries are put afterward. With a null request only ARG_SERVLET is set.
		Args args = Args.create();
		if (request != null) {
			String[] parameterNames = getParameterNames(request);
			for (int i = 0; i < parameterNames.length; i++) {
				ArgTools.putPath(args, parameterNames[i], ServletTools.getRequestParameterObject(
						request, parameterNames[i], null));
			}
			args.put(ARG_REQUEST, request);
			args.put(ARG_RESPONSE, response);
			args.put(ARG_PARAMS, getParameters(request));
			ILocator locator = getLocator(request);
			args.put(ARG_UPLOAD, locator);
			if (args.get(argnameContent) == null) {
				args.put(argnameContent, locator);
			}
			if (args.get(argnameAttachments) == null) {
				Attachment[] attachments = AttachmentTools.getAttachments();
				args.put(argnameAttachments, attachments);
			}
		}
		args.put(ARG_SERVLET, this);
		return args;
	}

	protected Object createConsole(CommonServletRequest request,
			CommonServletResponse response, IArgs args) {
		// The console page is looked up through an ILocatorFactory adapter of the container
		// service. A missing factory, a missing console.html or an IOException all yield the plain
		// text "console not found" instead of an error.
		ILocatorFactory locatorFactory = AdapterTools
				.getAdapter(
						getServiceContainerService(), ILocatorFactory.class, null);
		if (locatorFactory == null) {
			return "console not found";
		}
		try {
			ILocator locator = locatorFactory.createLocator("console.html");
			if (locator == null || !locator.exists()) {
				return "console not found";
			}
			return new LocatorBasedResult(
					"text/html", locator);
		} catch (IOException e) {
			return "console not found";
		}
	}

	public String getArgnameAttachments() {
		return argnameAttachments;
	}

	public String getArgnameContent() {
		return argnameContent;
	}

	public IServiceContainerService getServiceContainerService() {
		return serviceContainerService;
	}

	protected IServiceContainerSession getSession(HttpServletRequest request) {
		// getSession(false) reads without creating an HTTP session; a stored value of another type
		// would throw ClassCastException on the cast.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return null;
		}
		return (IServiceContainerSession) session.getAttribute(ATTR_SESSION);
	}

	public void setArgnameAttachments(String argnameAttachments) {
		this.argnameAttachments = argnameAttachments;
	}

	public void setArgnameContent(String argnameContent) {
		this.argnameContent = argnameContent;
	}

	@Override
	public void setServiceContainerService(
			IServiceContainerService serviceContainerService) {
		this.serviceContainerService = serviceContainerService;
	}

	protected void setSession(HttpServletRequest request,
			IServiceContainerSession serviceContainerSession) {
		// A null container session removes the attribute without creating an HTTP session; a
		// non-null one creates the HTTP session if it does not exist yet.
		if (serviceContainerSession == null) {
			HttpSession session = request.getSession(false);
			if (session == null) {
				return;
			}
			session.removeAttribute(ATTR_SESSION);
		} else {
			request.getSession(true).setAttribute(ATTR_SESSION,
					serviceContainerSession);
		}
	}

}

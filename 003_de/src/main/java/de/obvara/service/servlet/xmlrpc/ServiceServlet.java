/*
 * Exposes the service container over XML-RPC with two methods: call takes a service name, and
 * callArgs takes a name plus a list or struct of arguments. Each invocation builds a container
 * request that carries the container session kept in the HTTP session. It copies the servlet
 * request attributes in, invokes the decorated service, copies the attributes back out and
 * converts the value through the converter registry. The container session is written back to the
 * HTTP session afterwards, even when the invocation fails.
 */
package de.obvara.service.servlet.xmlrpc;

import de.obvara.service.api.ServiceException;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.IServiceContainerServiceRequest;
import de.obvara.service.container.IServiceContainerServiceResponse;
import de.obvara.service.container.IServiceContainerSession;
import de.obvara.service.servlet.common.IServiceContainerServiceServlet;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.reflect.MethodInternalException;
import de.obvara.tools.reflect.MethodNotFoundException;
import de.obvara.tools.xmlrpc.servlet.XmlRpcMarshaling;
import de.obvara.tools.xmlrpc.servlet.XmlRpcServlet;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ServiceServlet extends XmlRpcServlet implements
		IServiceContainerServiceServlet {
	static private final ILogger Log = PACKAGE.Log;

	static {
		// the results of the services are handed to XML-RPC through these converters
		ConverterRegistry.get().registerConverter(new XmlRpcResultFromObjectConverter());
		// Registration happens in a static initializer, so it runs once when the class is loaded
		// and not once for each servlet instance.
		ConverterRegistry.get().registerConverter(new XmlRpcResultFromArgsConverter());
		ConverterRegistry.get().registerConverter(new XmlRpcResultFromLocatorConverter());
		ConverterRegistry.get().registerConverter(new XmlRpcResultFromLocatorSupportConverter());
	}

	private IServiceContainerService serviceContainerService;

	public ServiceServlet() {
		super();
	}

	/**
	 * No shared server object is created; getServer builds a fresh invocation target for each
	 * request instead.
	 */
	protected Object createServer() {
		return null;
	}

	protected Object getServer(final HttpServletRequest servletRequest) {
		// The anonymous target captures the servlet request, so an invocation can read and write
		// that request's attributes and HTTP session.
		return new IInvocationSupport() {
			public Object invoke(String name, IArgs args) throws MethodException {
				String serviceName;
				IArgs serviceArgs;
				if ("call".equals(name)) {
					// call requires exactly one argument, the service name, and the service then
					// receives empty args.
					if (args.size() != 1) {
						throw new MethodInternalException(
								ServiceServlet.class, name,
								"'name' argument expected");
					}
					serviceName = (String) args.get(0);
					serviceArgs = Args.create();
				} else if ("callArgs".equals(name)) {
					// callArgs requires a name plus a second argument that must unmarshal to
					// IArgs; any other value fails with MethodInternalException.
					if (args.size() != 2) {
						throw new MethodInternalException(
								ServiceServlet.class, name,
								"'name' and 'args' arguments expected");
					}
					serviceName = (String) args.get(0);
					Object unmarshaled = XmlRpcMarshaling
							.unmarshal(args.get(1));
					if (!(unmarshaled instanceof IArgs)) {
						throw new MethodInternalException(
								ServiceServlet.class, name,
								"list or struct expected");
					}
					serviceArgs = (IArgs) unmarshaled;
				} else {
					// Any other method name, for example "invoke", is reported as not found.
					throw new MethodNotFoundException(ServiceServlet.class,
							name);
				}
				//
				Object result = null;
				IServiceContainerServiceRequest serviceRequest = null;
				IServiceContainerServiceResponse serviceResponse = null;
				try {
					// May be null when there is no HTTP session or no container session has been
					// stored in it yet.
					IServiceContainerSession session = getSession(servletRequest);
					serviceRequest = getServiceContainerService()
							.createServiceRequest(serviceName, serviceArgs,
									session);
					serviceResponse = getServiceContainerService()
							.createServiceResponse();
					// copy all attributes from real request to our servlet
					// request wrapper
					Enumeration attributeNames = servletRequest
							.getAttributeNames();
					// Attributes are copied in before the invoke so the service can see values
					// that were set earlier on the servlet request.
					while (attributeNames.hasMoreElements()) {
						String key = (String) attributeNames.nextElement();
						serviceRequest.getServiceRequest().setAttribute(key,
								servletRequest.getAttribute(key));
					}
					//
					getServiceContainerService().getDecoratedService().invoke(
							serviceRequest.getServiceRequest(),
							serviceResponse.getServiceResponse());
					// copy new or changed attributes back to original request
					Object[] keys = serviceRequest.getAttributeKeys();
					// Only String keys are written back, because servlet request attributes are
					// keyed by String; any other key stays in the service request.
					for (int i = 0; i < keys.length; i++) {
						Object oKey = keys[i];
						if (oKey instanceof String) {
							servletRequest.setAttribute((String) oKey,
									serviceRequest.getServiceRequest()
											.getAttribute(oKey));
						}
					}
					result = serviceResponse.getServiceResponse().getValue();
					//
					return ConverterRegistry.get().convert(result,
							XmlRpcResult.class);
				} catch (ServiceException e) {
					// forward the cause of the service exception, if there is
					// one
					Throwable cause = e.getCause() == null ? e : e.getCause();
					// A ServiceException with a cause is unwrapped so the client sees the cause. A
					// cause that is an Error rather than an Exception falls through, and the
					// ServiceException itself is wrapped instead.
					if (cause instanceof Exception) {
						throw new MethodExecutionException(ServiceServlet.class,
								serviceName, cause);
					}
					throw new MethodExecutionException(ServiceServlet.class,
							serviceName, e);
				} catch (ConversionException e) {
					throw new MethodExecutionException(ServiceServlet.class,
							serviceName, e);
				} finally {
					// serviceRequest is null only when creating it failed, and then there is no
					// session to write back; otherwise the session is stored even if the invoke
					// threw.
					if (serviceRequest != null) {
						IServiceContainerSession session = serviceRequest
								.getServiceContainerSession();
						setSession(servletRequest, session);
					}
				}
			}
		};
	}

	/**
	 * The backend service container service used to deliver invocation request
	 * to services.
	 * 
	 * @return The service container service
	 */
	public IServiceContainerService getServiceContainerService() {
		return serviceContainerService;
	}

	/**
	 * Key of the HTTP session attribute that holds the container session.
	 */
	protected static final String ATTR_SESSION = "session";

	protected IServiceContainerSession getSession(
			HttpServletRequest servletRequest) {
		// Passing false avoids creating an HTTP session just to read from it.
		HttpSession session = servletRequest.getSession(false);
		if (session == null) {
			return null;
		}
		return (IServiceContainerSession) session.getAttribute(ATTR_SESSION);
	}

	/**
	 * Set the backend service container service used to deliver invocation
	 * request to services.
	 * 
	 * @param serviceContainerService
	 */
	public void setServiceContainerService(
			IServiceContainerService serviceContainerService) {
		this.serviceContainerService = serviceContainerService;
	}

	protected void setSession(HttpServletRequest servletRequest,
			IServiceContainerSession session) {
		// A null container session removes the stored one without creating an HTTP session; a
		// non-null one creates the HTTP session if needed.
		if (session == null) {
			HttpSession httpSession = servletRequest.getSession(false);
			if (httpSession == null)
				return;
			httpSession.removeAttribute(ATTR_SESSION);
		} else {
			HttpSession httpSession = servletRequest.getSession(true);
			httpSession.setAttribute(ATTR_SESSION, session);
		}
	}
}

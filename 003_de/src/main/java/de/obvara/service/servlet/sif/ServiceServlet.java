/*
 * Dispatches each HTTP request through ordered chains of message handlers. The request chain
 * decodes the request and invokes the service, the response chain encodes and sends the result,
 * and the error chain reports an exception raised by either of them. A handler may throw Break to
 * end the rest of its own chain. The constructor fills the chains with default handlers, and the
 * add methods append further handlers to their ends. Each request also receives a sequential id,
 * which is stored as a request attribute.
 */
package de.obvara.service.servlet.sif;

import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.servlet.common.IServiceContainerServiceServlet;
import de.obvara.servlet.common.CommonServletRequest;
import de.obvara.servlet.common.CommonServletResponse;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Standard SIF servlet handling SIF service invocations.
 * 
 * All SIF specific handling is delegated to {@link IMessageHandler}
 * 
 */
public class ServiceServlet extends HttpServlet implements
		IServiceContainerServiceServlet, IAttributeSupport {
	static private final ILogger Log = PACKAGE.Log;

	private final AttributeMap attributes = new AttributeMap();

	private IServiceContainerService serviceContainerService;

	/**
	 * Handlers run in list order, so a handler added through addRequestHandler runs after the
	 * default service invocation handler.
	 */
	private final List<IMessageHandler> requestHandlerList = new ArrayList<IMessageHandler>();

	private final List<IMessageHandler> responseHandlerList = new ArrayList<IMessageHandler>();

	private final List<IMessageHandler> errorHandlerList = new ArrayList<IMessageHandler>();

	/**
	 * Guards counter, so that concurrent requests never read or increment it at the same time and
	 * each gets a distinct id.
	 */
	private Object lock = new Object();

	/**
	 * Next request id; after Integer.MAX_VALUE requests the increment wraps it to negative values.
	 */
	private int counter = 0;

	/**
	 * Create a new servlet
	 */
	public ServiceServlet() {
		super();

		// Installs the default chains in the constructor, before any add call can run, so handlers
		// added by callers always follow the defaults.
		initialize();
	}

	public void addErrorHandler(IMessageHandler handler) {
		errorHandlerList.add(handler);
	}

	/**
	 * Add handler to the request handler chain. <em>Sequence is important.</em>
	 * 
	 * @param handler
	 */
	public void addRequestHandler(IMessageHandler handler) {
		requestHandlerList.add(handler);
	}

	public void addResponseHandler(IMessageHandler handler) {
		responseHandlerList.add(handler);
	}

	/**
	 * Hook for subclasses to clean up.
	 */
	protected void basicDestroy() {
	}

	/**
	 * Hook for subclasses to initialize.
	 * 
	 * @param config
	 * 
	 * @throws ServletException
	 */
	protected void basicInit(ServletConfig config) throws ServletException {
	}

	/*
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	@Override
	public void destroy() {
		super.destroy();
		basicDestroy();
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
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
	 * Runs the error chain to produce an error reply, then rethrows the stored exception so the
	 * container sees the failure. IOException and ServletException are rethrown as they are, and
	 * anything else is wrapped in a ServletException that carries its message.
	 */
	protected void handleError(IMessage message) throws IOException,
			ServletException {
		// A failure inside the error chain is swallowed, so the original exception is the one
		// rethrown below rather than the secondary one.
		try {
			processMessage(message, errorHandlerList);
		} catch (Exception e) {
			// errors in error handler are ignored
		}
		if (message.getException() instanceof IOException) {
			throw (IOException) message.getException();
		} else if (message.getException() instanceof ServletException) {
			throw (ServletException) message.getException();
		} else {
			throw new ServletException(message.getException().getMessage(),
					message.getException());
		}
	}

	/*
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		basicInit(servletConfig);
	}

	private void initialize() {
		requestHandlerList.add(new RequestMethodOptionsHandler());
		requestHandlerList.add(new RequestFaviconHandler());
		requestHandlerList.add(new RequestDecodeFileBasedHandler());
		requestHandlerList.add(new RequestDecodeHandler());
		requestHandlerList.add(new RequestArgsAddPathHandler());
		requestHandlerList.add(new RequestArgsAddParametersHandler());
		requestHandlerList.add(new RequestArgsAddDefaultsHandler());
		requestHandlerList.add(new RequestNameHandler());
		requestHandlerList.add(new RequestSystemMessageHandler());
		requestHandlerList.add(new RequestServiceInvocationHandler());
		//
		responseHandlerList.add(new ResponseCustomizeHandler());
		responseHandlerList.add(new ResponseUnwrapResultHandler());
		responseHandlerList.add(new ResponseEncodeHandler());
		responseHandlerList.add(new ResponseHeaderHandler());
		responseHandlerList.add(new ResponseSendHandler());
		//
		errorHandlerList.add(new ErrorResultArgsHandler());
		errorHandlerList.add(new ErrorResultStringHandler());
		errorHandlerList.add(new ResponseEncodeHandler());
		errorHandlerList.add(new ErrorStatusHandler());
		errorHandlerList.add(new ResponseHeaderHandler());
		errorHandlerList.add(new ResponseSendHandler());
	}

	/**
	 * A Break ends only the chain currently running, with no error. Any other exception propagates
	 * at once and skips the remaining handlers of that chain.
	 */
	protected void processMessage(IMessage message, List<IMessageHandler> list) throws Exception {
		for (Iterator<IMessageHandler> i = list.iterator(); i.hasNext();) {
			IMessageHandler handler = i.next();
			try {
				handler.handle(message);
			} catch (Break b) {
				// a handler checks for preconditions to continue and throws
				// Break if not satisfied
				break;
			}
		}
	}

	protected void release(IMessage message) {
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/*
	 * @see
	 * javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	final protected void service(HttpServletRequest servletRequest,
			HttpServletResponse servletResponse) throws ServletException,
			IOException {
		synchronized (lock) {
			// The id is the counter value before the increment, so the first request gets "0" and
			// the second gets "1".
			servletRequest.setAttribute("de.obvara.uls.requestid",
					String.valueOf(counter++));
		}
		CommonServletRequest commonRequest = new CommonServletRequest(
				servletRequest);
		CommonServletResponse commonResponse = new CommonServletResponse(
				servletResponse);
		IMessage message = new Message(this, commonRequest, commonResponse);
		try {
			Log.debug("SIF process request '{}'",
					commonRequest.getRequestURI());
			processMessage(message, requestHandlerList);
			// A request handler may already have written the reply itself; in that case the
			// response chain is skipped so that a second reply is not sent.
			if (commonResponse.isReplied()) {
				Log.debug("SIF response is already replied");
			} else {
				Trace.get().sample(Level.DEBUG, "SIF process reply");
				Log.debug("SIF process reply");
				processMessage(message, responseHandlerList);
			}
		} catch (Exception e) {
			// The exception from either chain is stored on the message so that the error handlers
			// can read it.
			message.setException(e);
			handleError(message);
		} finally {
			// Runs on success and on error alike, after handleError has rethrown.
			release(message);
		}
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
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

}

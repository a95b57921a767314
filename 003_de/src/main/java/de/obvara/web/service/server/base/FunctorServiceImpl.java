/*
 * Web service endpoint that turns each incoming perform or performArgs call into a call on a
 * functor supplied by the subclass. Each call is logged with the client id, then basicCallArgs
 * attaches the monitor, opens a license automation session, adds the parameter map and the service
 * itself to the arguments, wraps them in a functor call and runs the service functor, stopping the
 * session and detaching the monitor in a finally block. start and stop, under the object's lock,
 * pick the monitor and run the optional init and destroy functors with the same argument setup.
 * configure reads the worker-thread and monitor ids.
 */
package de.obvara.web.service.server.base;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.web.service.common.FunctorService;
import de.obvara.web.service.server.ServiceException;
import de.obvara.web.service.server.ServiceImpl;
import de.obvara.web.service.tools.ServiceTools;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;

/**
 * The generic {@link WebService} implementation.
 * 
 * The service endpoint uses the annotated {@link WebService} wrapper
 * {@link FunctorService} to adapt calls to functor calls at runtime.
 */
@Deprecated
@WebService(endpointInterface = "de.obvara.web.service.common.FunctorService")
public abstract class FunctorServiceImpl extends ServiceImpl implements
		FunctorService, IElementConfigurable, IClassLoaderSupport,
		IContextSupport, IStartStop, IAttributeSupport, IFileEnvironment {

	/**
	 * License property handed to startAutomation on every service call.
	 */
	public static final String LICPROP_ACCOUNT_AUTOMATION_API = "account_automation_api";

	/**
	 * Argument key under which createArgs stores the map built from the arguments by
	 * getParameters.
	 */
	protected static final String ARG_PARAMS = "_params";

	/**
	 * Argument key under which createArgs stores this service instance, so functors can reach it.
	 */
	public static final String ARG_SERVICE = "_service";

	/**
	 * Used when the workerThread attribute is missing or empty.
	 */
	public static final String DEFAULT_WORKERTHREAD = "None";

	public static final String INITPARAM_MONITOR = "monitor";

	public static final String INITPARAM_WORKERTHREAD = "workerThread";

	private static final ILogger Log = PACKAGE.Log;

	protected static final String WORKER_INVOKE_LATER = "invokeLater";

	protected static final String WORKER_INVOKE_NOW = "invokeNow";

	private final AttributeMap attributes = new AttributeMap();

	private IMonitor monitor;

	private String monitorId;

	/**
	 * Read and written only under this object's lock, through isStarted, start and stop.
	 */
	private boolean started = false;

	/**
	 * Built on first use by getTemplateEvaluator and reused afterwards.
	 */
	private IStringEvaluator templateEvaluator;

	private String workerThread;

	private Object context;

	protected Object basicCallArgs(IArgs args) throws ServiceException {
		Object result = null;
		// Only basicStart assigns monitor, so calls depend on start having run first.
		monitor.attach();
		Object session = null;
		Object trace = null;
		try {
			// A LicenseException becomes a ServiceException with code 0 and message "insufficient
			// license"; the finally block still runs stopAutomation and detaches the monitor.
			session = LicenseEnvironment.get().startAutomation(
					LICPROP_ACCOUNT_AUTOMATION_API);

			Trace.get().sample(Level.DEBUG, "service create arguments");
			IArgs callArgs = createArgs(args);
			IFunctorCall call = createFunctorCall(callArgs);
			IFunctor functor = getServiceFunctor();
			Trace.get().sample(Level.INFO, "service perform call");
			// Without a service functor the call returns null instead of failing.
			if (functor != null) {
				result = perform(functor, call);
			}
		} catch (LicenseException e) {
			throw new ServiceException(0, "insufficient license", e);
		} finally {
			LicenseEnvironment.get().stopAutomation(session);
			monitor.detach();
		}
		return result;
	}

	protected void basicStart() {
		// An unset or empty monitor id falls back to getDefaultMonitorId.
		if (StringTools.isEmpty(monitorId)) {
			monitor = MonitorTools.getMonitor(getDefaultMonitorId());
		} else {
			monitor = MonitorTools.getMonitor(monitorId);
		}
		IFunctor functor = getInitFunctor();
		if (functor != null) {
			// The init functor gets fresh arguments carrying only the reserved keys that
			// createArgs adds.
			IArgs args = Args.create();
			args = createArgs(args);
			IFunctorCall call = createFunctorCall(args);
			try {
				perform(functor, call);
			} catch (ServiceException e) {
				// A failing init functor is only logged, so start still completes and marks the
				// service started.
				Log.log(Level.WARN, "error initializing service", e);
			}
		}
	}

	protected void basicStop() {
		if (monitor != null) {
			// The monitor is reset before the destroy functor runs.
			monitor.reset();
		}
		IFunctor functor = getDestroyFunctor();
		if (functor != null) {
			try {
				IArgs args = Args.create();
				args = createArgs(args);
				IFunctorCall call = createFunctorCall(args);
				perform(functor, call);
			} catch (ServiceException e) {
				// As with init, a failing destroy functor is only logged and stop still completes.
				Log.log(Level.WARN, "error destroying servlet", e);
			}
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		workerThread = element
				.attributeValue(INITPARAM_WORKERTHREAD, null);
		if (StringTools.isEmpty(workerThread)) {
			workerThread = DEFAULT_WORKERTHREAD;
		}
		monitorId = element.attributeValue(INITPARAM_MONITOR, null);
	}

	protected IArgs createArgs(IArgs args) {
		// getParameters is evaluated on args before the two reserved keys are put; a caller entry
		// named _params or _service is overwritten.
		args.put(ARG_PARAMS, getParameters(args));
		args.put(ARG_SERVICE, this);
		return args;
	}

	protected MapResolver createExpressionEvaluator() {
		MapResolver evaluator = new MapResolver(true);
		evaluator.put("service", new ServiceResolver(this));
		return evaluator;
	}

	protected IFunctorCall createFunctorCall(IArgs args) {
		// A new Object is created per call, so no two functor calls share it.
		return new FunctorCall(new Object(), args);
	}

	protected IStringEvaluator createTemplateEvaluator() {
		// Expressions resolve through the map whose "service" entry is a ServiceResolver bound to
		// this instance.
		return TaggedStringEvaluator.decorate(createExpressionEvaluator(),
				ExpressionEvaluator.get());
	}

	/**
	 * Hook between the web methods and basicCallArgs; the web Args object is passed on directly as
	 * the functor arguments.
	 */
	protected Object doCallArgs(de.obvara.web.service.common.Args args)
			throws ServiceException {
		return basicCallArgs(args);
	}

	@Override
	final public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public File getBaseDir() {
		return getFileEnvironment().getBaseDir();
	}

	public ClassLoader getClassLoader() {
		if (context instanceof IClassLoaderSupport) {
			return ((IClassLoaderSupport) context).getClassLoader();
		}
		return getClass().getClassLoader();
	}

	public Object getContext() {
		return context;
	}

	/**
	 * The default monitor id used if has not been configured. The default is
	 * derived from the {@link WebService} annotation - first serviceName, as
	 * fallback using the classname. Overwrite to implement other heuristics on
	 * finding the default.
	 * 
	 * @return the default monitor id used if has not been configured
	 */
	protected String getDefaultMonitorId() {
		String def = null;
		// For a class annotated @WebService(serviceName = "Orders") the id is Orders; without a
		// serviceName, or without the annotation on the runtime class, the fully qualified class
		// name is used.
		WebService annotation = getClass().getAnnotation(WebService.class);
		if (annotation != null) {
			def = annotation.serviceName();
		}
		if (StringTools.isEmpty(def)) {
			def = getClass().getName();
		}
		return def;
	}

	protected abstract IFunctor getDestroyFunctor();

	protected abstract IFunctor getErrorFunctor();

	protected IFileEnvironment getFileEnvironment() {
		// A context that is itself a file environment takes precedence; otherwise
		// FileEnvironment.get() is used, so the directory getters work without any context.
		if (context instanceof IFileEnvironment) {
			return (IFileEnvironment) context;
		}
		return FileEnvironment.get();
	}

	protected abstract IFunctor getInitFunctor();

	protected Map getParameters(IArgs args) {
		if (args == null) {
			// Null arguments yield an empty map instead of failing in ArgTools.toMap.
			return Collections.emptyMap();
		}
		return ArgTools.toMap(args);
	}

	@Override
	public File getProfileDir() {
		return getFileEnvironment().getProfileDir();
	}

	protected abstract IFunctor getServiceFunctor();

	@Override
	public File getTempDir() {
		return getFileEnvironment().getTempDir();
	}

	public IStringEvaluator getTemplateEvaluator() {
		if (templateEvaluator == null) {
			this.templateEvaluator = createTemplateEvaluator();
		}
		return templateEvaluator;
	}

	public String getWorkerThread() {
		return workerThread;
	}

	@Override
	public File getWorkingDir() {
		return getFileEnvironment().getWorkingDir();
	}

	final public synchronized boolean isStarted() {
		return started;
	}

	protected void logCall() {
		// The client id comes from the context of the current web request.
		WebServiceContext context = getWebServiceContext();
		String clientId = ServiceTools.getClientId(context);
		Log.log(Level.INFO, "received call from " + clientId);
	}

	@Override
	public Object perform() throws ServiceException {
		Log.log(Level.TRACE, "enter FunctorServiceImpl.perform()");
		logCall();
		try {
			// Runs the same path as performArgs, with an empty web Args.
			return doCallArgs(new de.obvara.web.service.common.Args());
		} finally {
			Log.log(Level.TRACE, "exit FunctorServiceImpl.perform()");
		}
	}

	protected Object perform(IFunctor functor, IFunctorCall call)
			throws ServiceException {
		Log.log(Level.DEBUG, "calling functor " + functor);
		try {
			return functor.perform(call);
		} catch (FunctorException e) {
			// unwrap the cause so service exceptions pass through unchanged
			Throwable cause = e.getCause() == null ? e : e.getCause();
			// A ServiceException found this way is rethrown as is, keeping its own code and
			// message.
			if (cause instanceof ServiceException) {
				throw (ServiceException) cause;
			}
			// Anything else, including a FunctorException without a cause, becomes a
			// ServiceException with code 0 and the cause's message.
			throw new ServiceException(0, cause.getMessage(), cause);
		}
	}

	/**
	 * Perform the service call with the named arguments.
	 * 
	 * @see FunctorService#performArgs(de.obvara.web.service.common.Args)
	 */
	@Override
	public Object performArgs(de.obvara.web.service.common.Args args)
			throws ServiceException {
		Log.log(Level.TRACE, "enter FunctorServiceImpl.performArgs(Args)");
		logCall();
		try {
			return doCallArgs(args);
		} finally {
			Log.log(Level.TRACE, "exit FunctorServiceImpl.performArgs(Args)");
		}
	}

	@Override
	final public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	final public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setContext(Object context) throws ConfigurationException {
		this.context = context;
	}

	public void setWorkerThread(String workerThread) {
		this.workerThread = workerThread;
	}

	@Override
	final public void start() {
		synchronized (this) {
			// started is set only after basicStart returns, so if basicStart throws the service
			// stays unstarted and a later start tries again.
			if (isStarted()) {
				return;
			}
			basicStart();
			started = true;
		}
	}

	@Override
	final public void stop() {
		synchronized (this) {
			if (!isStarted()) {
				return;
			}
			// Likewise, if basicStop throws, started stays true and a later stop tries again.
			basicStop();
			started = false;
		}
	}

	/**
	 * Always agrees to a stop request, whatever the controller set holds.
	 */
	public boolean stopRequested(Set controller) {
		return true;
	}

}

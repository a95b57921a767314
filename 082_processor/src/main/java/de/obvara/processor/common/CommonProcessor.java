package de.obvara.processor.common;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.concurrent.ICompletionStageProvider;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.Promise;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.event.ActivatedEvent;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.CancelEvent;
import de.obvara.tools.event.DeactivatedEvent;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.FailedEvent;
import de.obvara.tools.event.OkEvent;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StopRequestedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.ResolverMixin;
import de.obvara.tools.expression.StaticArgsResolver;
import de.obvara.tools.factory.CommonObject;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.progress.IProgressMonitorSupport;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * {@link IProcessor} implementation.
 * 
 * 
 * @param <R>
 */
public abstract class CommonProcessor<R> extends CommonObject implements
		IProcessor<R>, Future<R>, IActivateDeactivate,
		IProgressMonitorSupport, IStringEvaluator, IContextSupport,
		ICompletionStageProvider<R>, IDisposable {

	/**
	 * the auto generated unique serial id for a processor.
	 */
	public static final String RESOLVER_SERIAL = "serial";

	/**
	 * the auto generated unique instance id for a processor.
	 */
	public static final String RESOLVER_AUTOID = "autoid";

	public static final String ARG_RESOLVER = "resolver";

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * the processor arguments if used as a template evaluator
	 */
	public static final String RESOLVER_ARGS = "args";

	/**
	 * the processor when used as a template evaluator
	 */
	public static final String RESOLVER_PROCESSOR = "processor";

	/**
	 * Set this argument to wait for the processor completion when
	 * started/activated.
	 */
	public static final String ARG_WAIT_FOR_COMPLETION = "waitForCompletion";

	private IFileEnvironment fileEnvironment;

	/**
	 * Volatile because getResult and stop may read it on threads other than the one that ran fail
	 * or cancel; null means success so far.
	 */
	private volatile Exception exception;

	/**
	 * Guards started and stopped; start and stop both hold it, so one processor runs at most one
	 * lifecycle and never restarts once stopped.
	 */
	private Object lifecycleLock = new Object();

	private IMonitor monitor;

	private boolean disposed = false;

	private IProgressMonitor progressMonitor;

	private R result;

	// lifecycle of processor
	private boolean started = false;

	private boolean stopped = false;

	/**
	 * Created in the constructor and completed only in stop, with the result when exception is
	 * null and with the exception otherwise.
	 */
	private final Promise<R> promise;

	private final ResolverMixin resolver = new ResolverMixin(this) {

		@Override
		protected void createExpressionEvaluator(MapResolver resolver) {
			super.createExpressionEvaluator(resolver);
			CommonProcessor.this.createExpressionEvaluator(resolver);
		}

		@Override
		protected Object evaluateFallback(String expression, IArgs args)
				throws EvaluationException {
			return CommonProcessor.this.evaluateFallback(expression, args);
		}
	};

	public CommonProcessor(IFactory factory) {
		super();
		setFactory(factory);
		// The factory is set first so that the promise name built from the log label can use it.
		this.promise = new Promise<>("Promise-" + getLogLabel());
	}

	protected void acquireResources() throws IOException {
	}

	/**
	 * Activate the current processor instance.
	 * 
	 * The processor will be made "active" by its processor factory. This is
	 * useful for processors like "ServerProcessor" which manage their
	 * environment which can be targeted by others (e.g. later started)
	 * processors.
	 * 
	 * If a processor is already active, it will be deactivated.
	 * 
	 * This method is callable ONLY when a processor is already started, by the
	 * processor itself or some other code. It may e.g. be used in an
	 * "ExceptionCreator" after start to be able trap somewhere else.
	 * 
	 * @see IProcessorFactory#getActive()
	 */
	@Override
	public final void activate() {
		// Activation before start or after stop is ignored, so a stopped processor can never
		// become the factory's active one again.
		if (!isStarted()) {
			return;
		}
		IProcessor olderActive = myFactory().getActive();
		// Only one active processor per factory: a different active one is deactivated first,
		// while reactivating this one skips that step.
		if (olderActive instanceof IActivateDeactivate && olderActive != this) {
			((IActivateDeactivate) olderActive).deactivate();
		}
		// process "main" phase of "activation"
		basicActivate();
		// notify the active instance in factory
		myFactory().activated(this);
		triggerEvent(new ActivatedEvent(this));
	}

	public void addTaskCallback(ITaskCallback<R> callback) {
		promise.addTaskCallback(callback);
	}

	/**
	 * Contribute specific activation behaviour.
	 * 
	 * This method is intended for process specific activation aspects only. The
	 * internal modelling of what "active" means for a specific processor
	 * instance should be done in
	 * {@link CommonProcessorFactory#activated(IProcessor)}.
	 * 
	 * @see IProcessorFactory#getActive()
	 */
	protected void basicActivate() {
		// intentionally empty
	}

	/**
	 * Contribute specific cancellation behaviour.
	 */
	protected void basicCancel() {
		// intentionally empty
	}

	/**
	 * Contribute specific deactivation behaviour.
	 * 
	 * This method is intended for process specific deactivation aspects only.
	 * The internal modelling of what "active" means for a specific processor
	 * instance should be done in
	 * {@link CommonProcessorFactory#deactivated(IProcessor)}.
	 */
	protected void basicDeactivate() {
		// intentionally empty
	}

	protected Exception basicGetException() {
		return exception;
	}

	/**
	 * Subclasses may override to provide an own result.
	 * 
	 * @return the processor result
	 */
	protected R basicGetResult() {
		return result;
	}

	/**
	 * Contribute specific success behaviour.
	 */
	protected void basicOK() {
		// intentionally empty
	}

	/**
	 * Subclasses may overwrite with the processor business start logic. This is
	 * the method that is supposed to be overwritten by processor
	 * implementations. {@link CommonProcessor} implements this as a noop.
	 * 
	 * If the processor needs to run asynchronously, this method MUST NOT block
	 * the current {@link Thread}. It MUST finally call
	 * {@link IProcessor#ok()} or {@link IProcessor#cancel()}.
	 * 
	 * @throws Exception
	 */
	protected void basicRun() throws Exception {
	}

	/**
	 * Actual "start".
	 * 
	 * Intended to further initialize the processor. All resources have already
	 * been aquired. After that (during run) ,we can assume the processor to be
	 * fully operational. As default we do nothing.
	 * 
	 * @throws Exception
	 */
	protected void basicStart() throws Exception {
		// intentionally empty
	}

	/**
	 * Prepare shutdown of the resources held by this processor instance.
	 * 
	 * T his is the intended point to execute any shutdown logic for the
	 * resources the processor holds (e.g. file handles, network connections,
	 * ...). Due to the fact that {@link #stop()} is not guaranteed to finally
	 * execute, but in contrast {@link #releaseResources()} is, the closing of
	 * handles does not belong here, but there. The implementation of this
	 * method must take that into account. As a minimum implement to deregister
	 * this processor from anything where it may be registered.
	 * 
	 * At this point of the life cycle the processor is never once again
	 * "active". This must be ruled out in
	 * {@link CommonProcessorFactory#deactivated(IProcessor)}.
	 * 
	 * @throws Exception
	 */
	protected void basicStop() throws Exception {
		// intentionally empty
	}

	protected boolean basicStopRequested(Set set) {
		if (hasUnsavedChanges()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Event handler for cancellation events.
	 */
	@Override
	public final void cancel() {
		// The cancel marker is set before stop, so stop fails the promise rather than finishing it
		// with a partial result.
		synchronized (lifecycleLock) {
			if (!stopped) {
				exception = new FunctorCancelledException();
			}
		}
		basicCancel();
		triggerEvent(new CancelEvent(this));
		stop();
	}

	/**
	 * The compliance method of Future.cancel()
	 * 
	 * @see Future#cancel(boolean)
	 * 
	 * @param mayInterruptIfRunning
	 * 
	 * @return <code>true</code> if the cancellation attempt was successful
	 */
	@Override
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// Always returns true, even when the processor had already stopped and the call changed
		// nothing.
		cancel();
		return true;
	}

	/**
	 * Some processor implementations need to cast/map an exception to a more
	 * appropriate result. E.g. in case the processor "produced some output",
	 * but needs to signal a failure with a result object.
	 * 
	 * 
	 * @param exception
	 * 
	 * @return
	 */
	protected Exception castException(Exception exception) {
		return exception;
	}

	protected void createExpressionEvaluator(MapResolver resolver) {
		resolver.put(RESOLVER_PROCESSOR, createPrefixedResolver());
		resolver.put(RESOLVER_ARGS, new StaticArgsResolver(getArgs()));
		createUnprefixedResolver(resolver);
	}

	/**
	 * Create a resolver that will resolve according this processor.
	 * 
	 * @return The {@link MapResolver}
	 */
	protected final MapResolver createPrefixedResolver() {
		MapResolver resolver = new MapResolver(true);
		createPrefixedResolver(resolver);
		createUnprefixedResolver(resolver);
		// Names the prefixed map does not know fall back to evaluateFallback, and from there to
		// the resolver passed in the args.
		resolver.setExceptionResolver(new IStringEvaluator() {
			@Override
			public Object evaluate(String expression, IArgs args)
					throws EvaluationException {
				return CommonProcessor.this.evaluateFallback(expression, args);
			}
		});
		return resolver;
	}

	/**
	 * Add processor methods and values.
	 * 
	 * By default nothing is done.
	 * 
	 * @param resolver
	 */
	protected void createPrefixedResolver(MapResolver resolver) {
		// intentionally empty
	}

	/**
	 * Add processor independent attributes
	 * 
	 * @param resolver
	 */
	protected void createUnprefixedResolver(MapResolver resolver) {
		resolver.put(RESOLVER_AUTOID, getAutoid());
		// The serial comes from the factory counter, so it is unique only among instances of the
		// same factory.
		resolver.put(RESOLVER_SERIAL, new Integer(getSerial()));
	}

	/**
	 * Deactivate the current processor instance.
	 * 
	 * No processor is "active" in the factory from now on, if the
	 * deactivate-call stems from the active processor.
	 * 
	 * @see IProcessorFactory#getActive()
	 * @see #activate()
	 */
	@Override
	public final void deactivate() {
		// Like activate, does nothing unless started; stop calls it while still started, so the
		// factory is cleared before the started flag drops.
		if (!isStarted()) {
			return;
		}
		// process "main" phase of "deactivation"
		basicDeactivate();
		// notify the processor in factory
		myFactory().deactivated(this);
		triggerEvent(new DeactivatedEvent(this));
	}

	public final void dispose() {
		// Idempotent: the second and later calls neither stop again nor fire DestroyedEvent again.
		if (disposed) {
			return;
		}
		disposed = true;
		// ensure that the instance is stopped
		stop();
		triggerEvent(new DestroyedEvent(this));
	}

	@Override
	public final Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		return resolver.evaluate(expression, args);
	}

	/**
	 * Additional evaluation if normal lookups fail. Delegates to the resolver
	 * given in the arguments, if any.
	 * 
	 * @param expression
	 * @param args
	 * 
	 * @return
	 * @throws EvaluationException
	 */
	protected Object evaluateFallback(String expression, IArgs args)
			throws EvaluationException {
		// try to find a possible resolver
		IStringEvaluator resolver = getArgResolver();
		if (resolver != null) {
			return resolver.evaluate(expression, args);
		}
		// Reached when the args hold no resolver, so an unknown name fails instead of resolving to
		// null.
		throw new EvaluationException("can't evaluate '" + expression + "'");
	}

	/**
	 * Normal processing can't proceed anymore.
	 * 
	 * Set the terminate status of this {@link IProcessor}. It will be called as
	 * a response to any error that might happen during its execution as soon as
	 * processing can't proceed normally.
	 * 
	 * A processor MUST ensure to properly clean up all virtual (e.g. open files
	 * ...) and concrete (e.g. memory) resources when this event occurs. In
	 * other words, security relevant resources (e.g. opened streams) must be
	 * closed as early as possible to make them available again. It is NOT good
	 * practice to do this from a "finalize"-method since this may cause
	 * security problems on the server.
	 * 
	 * <em>Explanation:</em> The operating systems (and virtual machines) tend
	 * to ensure that ressources that are no longer reachable by the program
	 * (e.g. because the relevant pointer went out of scope) are cleaned up
	 * automatically. This may lead to some disposable resources to last longer
	 * than expected. In cases where a critical resource must finally be freed
	 * when the current {@link IProcessor} finishes a {@code try/catch/finally}
	 * approach must be used. Clean up code (e.g. closing of streams) must then
	 * be part of the {@code finally} block.
	 * 
	 * <p>
	 * Note that the block must be surrounded by the {@code try}-block as early
	 * as possible, otherwise program changes at some other place in the code
	 * may cause the {@link IProcessor} to no longer ensure the freeing.
	 * </p>
	 * 
	 * @param throwable
	 */
	protected void fail(Throwable throwable) {
		// Caused by Functor call chain.
		if (throwable instanceof FunctorException) {
			// As we call this processor as a Functor, our Functor wrapped this
			// functor base exception into an FunctorException.
			// Here we must get the real cause. If not null
			throwable = throwable.getCause() == null ? throwable : throwable
					.getCause();
		}
		if (throwable instanceof Exception) {
			exception = (Exception) throwable;
		} else {
			exception = new RuntimeException(throwable);
		}
		// Subclasses may map the failure here, yet it stays a failure because exception remains
		// non-null and stop fails the promise.
		exception = castException(exception);
		// Known reasons are not logged, which keeps expected failures out of the debug log.
		if (!ExceptionTools.isKnownReason(exception)) {
			Log.debug("{} fail", getLogLabel(), throwable); //$NON-NLS-1$
		}
		// Cancel-specific cleanup runs on failure too, before listeners hear FailedEvent and
		// before stop.
		basicCancel();
		triggerEvent(new FailedEvent(this, exception));
		stop();
	}

	@Override
	public final R get() throws InterruptedException, ExecutionException {
		return promise.get();
	}

	@Override
	public final R get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return promise.get(timeout, unit);
	}

	/**
	 * Get the instance local resolver to be consulted during argument
	 * evaluation in this processor instance.
	 * 
	 * @return The string resolver for the current request context.
	 */
	protected IStringEvaluator getArgResolver() {
		return (IStringEvaluator) ArgTools.getObject(getArgs(), ARG_RESOLVER, null);
	}

	protected String getErrorMessage() {
		return "Processor failed"; //$NON-NLS-1$
	}

	public IFileEnvironment getFileEnvironment() {
		// Without an explicit environment or an IFileEnvironment context, the global environment
		// is used.
		if (fileEnvironment == null) {
			return FileEnvironment.get();
		}
		return fileEnvironment;
	}

	protected IMonitor getMonitor() {
		return monitor;
	}

	protected IPreferences getPreferences() {
		return ((CommonProcessorFactory) getFactory()).getPreferences();
	}

	public IProgressMonitor getProgressMonitor() {
		// Created lazily on first access and then cached, with an empty default text and an
		// activity size of 0.
		if (progressMonitor == null) {
			IMessage title = MessageTools.createMessage(getClass().getName()
					+ ".activity.main", "");
			progressMonitor = Reporter.get().reportActivityStart(title, 0);
		}
		return progressMonitor;
	}

	protected Promise<R> getPromise() {
		return promise;
	}

	protected String getReportTitle() {
		return "Error"; //$NON-NLS-1$
	}

	/**
	 * Get the result for the current processor.
	 * 
	 * The result is the outcome of the processing. The {@link #ok()} method
	 * guarantees to set the result before returning.
	 * 
	 * <em>Explanation:</em> There is a difference between the single processing
	 * steps for a processor and the lifecycle shown by the {@link IProcessor}
	 * interface. This method queries to actually result and might (or might
	 * not) then start processing of the request. Due to various reasons (e.g.
	 * external events) the result must widely be available lazy. There may also
	 * be external callers which ask for a result when we are still in the
	 * processing state. <br>
	 * In contrast the {@link IProcessor#ok()} method targets the immediate
	 * logical end of the processing. I returns the result only as a parameter.
	 * 
	 * <em>Hint:</em> Develop preferable the lifecycle side of a processor.
	 * Synchronous processes are inherently easier than asynchronous. So
	 * finalize down the Getter/Setter approach.
	 * 
	 * @return The final result of the processor's execution.
	 * @exception FunctorException
	 *                may be raised if the call fails to complete. This may e.g.
	 *                be useful if the current processor is a caller to another
	 *                functor but does not want/can catch exceptions of the
	 *                functor.
	 */
	@Override
	public final R getResult() throws FunctorException {
		// Starting here makes getResult usable at any time; start is a no-op once started or
		// stopped, so calling this repeatedly is harmless.
		start();
		if (exception == null) {
			return basicGetResult();
		}
		// This is IProcessor contract, never mask a FunctorException
		if (exception instanceof FunctorException) {
			// Cancellation and other FunctorExceptions are rethrown unwrapped; everything else is
			// wrapped.
			throw (FunctorException) exception;
		}
		// Mask any other exception in FunctorExecutionException
		throw new FunctorExecutionException(exception);
	}

	protected String getSaveChangesName() {
		return ""; //$NON-NLS-1$
	}

	public IStringEvaluator getTemplateEvaluator() {
		return resolver.getTemplateEvaluator();
	}

	protected boolean hasUnsavedChanges() {
		return false;
	}

	/**
	 * Check whether the current processor instance is inside the "active" part
	 * of the lifecycle.
	 * 
	 * @return <code>true</code> if the current instance is active,
	 *         <code>false</code> otherwise.
	 * @see #activate()
	 */
	@Override
	public boolean isActive() {
		return myFactory().getActive() == this;
	}

	@Override
	public final boolean isCancelled() {
		return promise.isCancelled();
	}

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Check whether a processor has reached a "final state" in its lifecycle.
	 * This method can be used by clients to assess the actual lifecycle state
	 * of a {@link IProcessor}. If the method returns <code>true</code>, the
	 * processor has finally terminated.
	 * 
	 * @return <code>true</code> if the current processor has reached a final
	 *         state, <code>false</code> otherwise.
	 */
	@Override
	public final boolean isDone() {
		return promise.isDone();
	}

	/**
	 * Indication if the {@link IProcessor} is currently in "started" (e.g.
	 * "running") state.
	 * 
	 * @return True if the {@link IProcessor} is logically "running".
	 */
	public boolean isStarted() {
		synchronized (lifecycleLock) {
			return started;
		}
	}

	protected CommonProcessorFactory myFactory() {
		return (CommonProcessorFactory) getFactory();
	}

	/**
	 * Subclasses that finish this request with a success must call this method.
	 * 
	 * The processor is stopped afterwards and its result is published.
	 */
	public final void ok() {
		basicOK();
		triggerEvent(new OkEvent(this, basicGetResult()));
		stop();
	}

	/**
	 * The "finally" part of {@link #run()}.
	 * 
	 * From this point on, the processor will never run again.
	 * 
	 * We are now able remove all external references to the processor. The main
	 * task here is to release any aquired ressources which might be blocking
	 * for any period of time (e.g. open files and the like...). Clean up any
	 * external references, but handle with care. Mainly complex code like firing
	 * Events and closing events might create some danger.
	 * 
	 * 
	 */
	protected void releaseResources() {
		// Listeners and attributes are cleared last, after StoppedEvent and promise completion, so
		// those notifications still reach their listeners.
		getDispatcher().clear();
		getAttributes().clear();
	}

	public void removeTaskCallback(ITaskCallback<R> callback) {
		promise.removeTaskCallback(callback);
	}

	protected void reportError(Throwable throwable) {
		Reporter.get().reportError(getReportTitle(), getErrorMessage(),
				throwable, 0);
	}

	/**
	 * basicRun either finishes synchronously, by calling ok, cancel or fail itself, or returns
	 * while the work goes on elsewhere.
	 */
	protected final void run() {
		try {
			// perform the business logic
			basicRun();
			// process the synchronous wait logic
			if (ArgTools.getBoolean(getArgs(), ARG_WAIT_FOR_COMPLETION, false)) {
				activate();
				try {
					result = get();
				} catch (Exception e) {
					// swallow this intentionally
				}
			}
		} catch (ComponentException e) {
			// ComponentExceptions are rethrown as they are; other exceptions are wrapped, and in
			// both cases the processor is stopped first through fail.
			fail(e);
			throw e;
		} catch (FunctorCancelledException e) {
			// intentionally
			cancel();
			throw new ComponentTargetException(e);
		} catch (Exception e) {
			fail(e);
			throw new ComponentTargetException(e);
		}
	}

	protected boolean saveChanges() {
		return true;
	}

	@Override
	public void setContext(Object objectContext) throws ConfigurationException {
		super.setContext(objectContext);
		if (objectContext instanceof IFileEnvironment) {
			setFileEnvironment((IFileEnvironment) objectContext);
		}
	}

	public void setFileEnvironment(IFileEnvironment fileEnvironment) {
		this.fileEnvironment = fileEnvironment;
	}

	@Override
	public void setProgressMonitor(IProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	protected void setResult(R result) {
		this.result = result;
	}

	/**
	 * Start the processor instance.
	 * 
	 * The "start" is an inital phase of the processor, where implmenentations
	 * initialize their internal state and acquire resources. This should be one
	 * time operation idealy during construction of a processor, but resource
	 * allocation may fail leaving the processor in an undefined state.
	 * 
	 * After the start, a processor will either run immediately and call
	 * {@link #ok()} or {@link #cancel()} or it will be run later on based on
	 * some internal willing. The {@link #getResult()} must work at any time
	 * after the start.
	 */
	@Override
	public final void start() {

		synchronized (lifecycleLock) {
			// One-shot: a second start, and a start after stop, both return silently.
			if (started || stopped) {
				return;
			}
			// tentative transition
			started = true;
			monitor = MonitorTools.getMonitor(getFactory().getId());
			getMonitor().attach();
			// Clears any earlier cancel or failure, so cancelling before start has no lasting
			// effect.
			exception = null;
			try {
				acquireResources();
				basicStart();
			} catch (ComponentException e) {
				fail(e);
				throw e;
			} catch (Exception e) {
				fail(e);
				throw new ComponentTargetException(e);
			}
			// Registered with the factory only after a successful start; a failed start removed it
			// through stop, and started is never called.
			myFactory().started(this);
		}

		// Events and run happen outside the lock, so listeners and business code never run while
		// holding lifecycleLock.
		Log.debug("{} started", getLogLabel()); //$NON-NLS-1$
		Log.trace("{} args\n{}", getLogLabel(), ArgTools.toPrintString(getArgs(), "")); //$NON-NLS-1$ //$NON-NLS-2$

		triggerEvent(new StartedEvent(this));

		Trace.get().sample(Level.INFO,
				"started '" + getFactory().getId() + "'");

		// ensure that the processor main run logic is started
		run();
	}

	/**
	 * The processor stop triggered from the outside.
	 * 
	 * Do not overwrite.
	 * 
	 * A consumer of a processor (which is typically not the processor itself
	 * but some other code) may ask for the processor to stop. The processor is
	 * deactivated, {@link #basicStop()} is called, the promise is completed and
	 * the resources are released. After this call the lifecycle is over.
	 * 
	 * @see CommonProcessor#start()
	 */
	@Override
	public final void stop() {

		synchronized (lifecycleLock) {
			// Idempotent, and stopping a never-started processor does nothing: its promise is
			// never completed, so get would block.
			if (!started || stopped) {
				return;
			}

			// state has been tested for ability to stop
			deactivate();

			try {
				basicStop();

			} catch (Exception e) {
				Log.warn("{} stop raised exception", getLogLabel(), e); //$NON-NLS-1$
			}
			myFactory().stopped(this);
			if (getMonitor() != null) {
				getMonitor().detach();
			}
			started = false;
			stopped = true;
		}

		Log.debug("{} stopped", getLogLabel()); //$NON-NLS-1$

		Trace.get().sample(Level.INFO,
				"stopped '" + getFactory().getId() + "'");
		triggerEvent(new StoppedEvent(this));
		// Whatever ok, fail or cancel left in exception decides how the promise completes; nothing
		// is set later, because the promise is completed only here.
		if (basicGetException() == null) {
			promise.finish(basicGetResult());
		} else {
			promise.fail(basicGetException());
		}
		// cleanup
		releaseResources();
	}

	@Override
	public final boolean stopRequested(Set set) {
		// Circular reference. No warning.
		if (set != null) {
			// A processor already in the set counts as accepting; this ends cycles between
			// processors that ask each other.
			if (set.contains(this)) {
				return true;
			}
			set.add(this);
		}
		// Give the implementor a change to ask for changes etc.
		if (basicStopRequested(set)) {
			Log.debug("{} stopRequested accept", getLogLabel()); //$NON-NLS-1$
			Event event = new StopRequestedEvent(this, set);
			triggerEvent(event);
			// Even when the processor agrees, any listener can still veto the stop.
			return !event.isVetoed();
		} else {
			Log.debug("{} stopRequested deny", getLogLabel()); //$NON-NLS-1$
			return false;
		}
	}

	protected void triggerChangedAll() {
		triggerEvent(new AttributeChangedEvent(this, null, null, null));
	}

	@Override
	protected void triggerEvent(Event event) {
		try {
			super.triggerEvent(event);
		} catch (RuntimeException e) {
			Log.log(Level.WARN, "error in event handler", e); //$NON-NLS-1$
		}
	}

	protected void triggerLabelChanged(Object oldLabel, Object newLabel) {
		triggerEvent(new AttributeChangedEvent(this, IPresentationSupport.ATTR_LABEL, oldLabel,
				newLabel));
	}

	/**
	 * Start the processor and provide its outcome as a CompletionStage.
	 * 
	 * @return A CompletionStage providing the processor result.
	 */
	@Override
	public CompletionStage<R> wantResult() {
		CompletableFuture<R> stage = new CompletableFuture<>();
		// Started before the callback is added; with a synchronous run the promise may already be
		// complete, and the callback is assumed to fire anyway.
		start();
		promise.addTaskCallback(new ITaskCallback() {

			@Override
			public void finished(Object result) {
				stage.complete((R) result);
			}

			@Override
			public void failed(TaskFailed failed) {
				if (failed.isCancellation()) {
					stage.cancel(false);
				} else {
					stage.completeExceptionally(failed.getCause());
				}
			}
		});
		return stage;
	}
}

package de.obvara.bridge.bridglet;

import de.obvara.bridge.application.BridgeSession;
import de.obvara.cloudsuite.io.common.AbstractMessage;
import de.obvara.cloudsuite.io.common.IMessageChannel;
import de.obvara.cloudsuite.io.common.QueuedMessageChannel;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.activity.ActivityLifecycleMonitor;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.IExecutionDecorator;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.MessageEvent;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgsValidationException;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsAccess;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class Bridglet<R> extends CommonActivity<R, IActivity<?>>
		implements IArgsAccess, IDeclarationSupport, IExecutionDecorator {

	static public final String ARG_ERROR = "error";

	static public final String ARG_MESSAGE = "message";

	static public final String ARG_CODE = "code";

	static public final String ARG_EXCEPTION = "exception";

	static public final String EVENT_ACTIVITY_FINISHED = "activityFinished";

	static public final String EVENT_ACTIVITY_FINALLY = "activityFinally";

	static public final String EVENT_ACTIVITY_FAILED = "activityFailed";

	static public final String EVENT_ACTIVITY_ENTER = "activityEnter";

	static public final String EVENT_ACTIVITY_CHANGED = "activityChanged";

	static private final de.obvara.tools.yalf.api.ILogger Log = PACKAGE.Log;

	/**
	 * Create an appropriate args structure to be sent to the client.
	 * 
	 * @param code
	 *            The error code of this exception
	 * @param exception
	 * 
	 * @return An appropriate args structure describing the error for the client
	 */
	static public IArgs createErrorArgs(String code, Throwable exception) {
		IArgs args = Args.create();
		args.put(ARG_EXCEPTION, exception);
		IArgs errorInfo = Args.create();
		errorInfo.put(ARG_CODE, code);
		errorInfo.put(ARG_MESSAGE, exception.getMessage());
		args.put(ARG_ERROR, errorInfo);
		return args;
	}

	public static final String ARG_DEBUG_MODE = "debug.mode";

	public static final String LICPROP_DOCUMENTBASE = "documentbase";

	private String documentBase;

	private IMessageChannel observer;

	/**
	 * Relays every lifecycle change of this or child activities to the observer as events, so a
	 * client polling fetchMessage() can follow progress.
	 */
	private final ActivityLifecycleMonitor activityMonitor = new ActivityLifecycleMonitor() {

		@Override
		protected AbstractMessage submitActivityChanged(IActivity<?> activity,
				AttributeChangedEvent event) {
			return Bridglet.this.getObserver().postEvent(EVENT_ACTIVITY_CHANGED,
					Args.createNamed("activity", activity));
		}

		@Override
		protected <RR> AbstractMessage submitActivityEnter(IActivity<RR> activity) {
			return Bridglet.this.getObserver().postEvent(EVENT_ACTIVITY_ENTER,
					Args.createNamed("activity", activity));
		}

		@Override
		protected AbstractMessage submitActivityFailed(IActivity<?> activity) {
			return Bridglet.this.getObserver().postEvent(EVENT_ACTIVITY_FAILED,
					Args.createNamed("activity", activity));
		}

		@Override
		protected AbstractMessage submitActivityFinally(IActivity<?> activity) {
			return Bridglet.this.getObserver().postEvent(EVENT_ACTIVITY_FINALLY,
					Args.createNamed("activity", activity));
		}

		@Override
		protected AbstractMessage submitActivityFinished(IActivity<?> activity) {
			return Bridglet.this.getObserver().postEvent(EVENT_ACTIVITY_FINISHED,
					Args.createNamed("activity", activity));
		}

	};

	private final DeclarationBlock declarationBlock = new DeclarationBlock(this);

	private BridgeSession bridgeSession = new BridgeSession(false);

	private IArgs args;

	/**
	 * -1 means no message has been fetched yet; otherwise it holds epoch milliseconds of the last
	 * fetch.
	 */
	private long lastFetch = -1;

	private boolean authorized = false;

	public Bridglet() {
		super();
	}

	public Bridglet(IActivity<?> parentActivity) {
		super(parentActivity);
	}

	@Override
	public void activityEnter(IActivity activity) {
		super.activityEnter(activity);
		activityMonitor.activityEnter(activity);
	}

	/**
	 * Order matters: declarations must exist before args are validated and applied, configure()
	 * sees the applied args, and the authorization check runs last, so an unlicensed bridglet
	 * fails only after its args are set up.
	 */
	@Override
	protected void basicEnterBefore() throws Exception {
		super.basicEnterBefore();
		declare(getDeclarationBlock());
		validateArgs(getArgs());
		new ArgumentDeclarator().apply(getDeclarationBlock(), getArgs());
		configure(getArgs());
		checkAuthorization();
	}

	/**
	 * A bridglet with no license feature is always authorized. Otherwise some globally authorized
	 * license must set the feature property to true, and when a document base is known, the
	 * license must also match it under "documentbase". Failure throws LicenseException, which
	 * aborts entering the activity.
	 */
	protected void checkAuthorization() {
		final String propertyName = LICPROP_DOCUMENTBASE;
		String propertyValue = getDocumentBase();
		authorized = StringTools.isEmpty(getLicenseFeature());
		if (!authorized) {
			Predicate<License> licTest = license -> checkAuthorization(license);
			if (propertyValue != null) {
				Predicate<License> docTest = license -> LicenseTools
						.matchesPattern(license, propertyName, propertyValue);
				// The document-base test is evaluated first; the feature test runs only for
				// licenses that match the document base.
				licTest = docTest.and(licTest);
			}
			List<License> license = selectLicenses(licTest);
			authorized = !license.isEmpty();
		}
		if (isAuthorized()) {
			Log.info(
					"{} bridglet feature '"
							+ getLicenseFeature()
							+ "' authorized for property '{}', value '{}'",
					getLogLabel(), propertyName, propertyValue);
		} else {
			Log.warn(
					"{} bridglet feature '"
							+ getLicenseFeature()
							+ "' not authorized for property '{}', value '{}'",
					getLogLabel(), propertyName, propertyValue);
			throw new LicenseException("bridglet " + getLabel()
					+ " not authorized");
		}
	}

	/**
	 * Reads the feature property as a boolean and treats a missing or unparsable value as false.
	 */
	final protected boolean checkAuthorization(License license) {
		if (StringTools.isEmpty(getLicenseFeature())) {
			return true;
		}
		return Converter.asBoolean(
				license.getPropertyValue(getLicenseFeature()), false);
	}

	protected void configure(IArgs args) throws ConfigurationException {
		// the default implementation does nothing
	}

	/**
	 * Create the observer of this bridglet instance (if no one is injected from
	 * "outside").
	 * 
	 * @return The observer of this bridglet.
	 */
	protected IMessageChannel createDefaultObserver() {
		return new QueuedMessageChannel();
	}

	/**
	 * Declares "debug.mode" as a Boolean constant defaulting to false. It registers on the own
	 * declarationBlock field, not on the block parameter.
	 */
	protected void declare(DeclarationBlock block) throws DeclarationException {
		ArgumentDeclaration
				.declareConstant(declarationBlock, ARG_DEBUG_MODE,
						null,
						false, Boolean.class,
						"switch on debug mode");
	}

	/**
	 * executeBefore() and executeAfter() bracket each execution so the bridge session is attached
	 * only while this bridglet runs; a session must have been set before either is called.
	 */
	public void executeAfter() {
		getBridgeSession().detach();
	}

	public void executeBefore() {
		getBridgeSession().attach();
	}

	/**
	 * Fetch one message envelope from the bridglet. Update the time of last
	 * fetch.
	 * 
	 * @param args
	 *            not used for now.
	 * 
	 * @return A message (if one is available)
	 * 
	 * @throws ServiceException
	 */
	@InvocableMethod
	public AbstractMessage fetchMessage(
			@InvocableArgument(name = ".") IArgs args)
			throws ServiceException {
		// The fetch time is recorded even when no message is waiting, so polling alone counts as
		// activity.
		setLastFetch(System.currentTimeMillis());
		return getObserver().poll();
	}

	/**
	 * The arguments of this bridglet
	 * 
	 * @return The arguments
	 */
	public IArgs getArgs() {
		return args;
	}

	public BridgeSession getBridgeSession() {
		return bridgeSession;
	}

	@Override
	public DeclarationBlock getDeclarationBlock() {
		return declarationBlock;
	}

	/**
	 * @return The documentBase of the caller.
	 */
	public String getDocumentBase() {
		return documentBase;
	}

	/**
	 * @return The localized label of the implementing bridglet class, or the
	 *         log label if none is defined.
	 */
	public String getLabel() {
		Class clazz = this.getClass();
		while (clazz != Bridglet.class) {
			IMessageBundle messageBundle = MessageTools
					.getMessageBundle(clazz);
			String keyLabel = clazz.getSimpleName() + ".label";
			if (messageBundle.getPattern(keyLabel) != null) {
				return messageBundle.getString(keyLabel);
			}
			clazz = clazz.getSuperclass();
		}
		return getLogLabel();
	}

	public long getLastFetch() {
		return lastFetch;
	}

	abstract protected String getLicenseFeature();

	public ILogger getLogger() {
		return Log;
	}

	/**
	 * Return the name of the java module required to run this bridglet.
	 * 
	 * @return The name of a java module required by this bridglet.
	 */
	@InvocableMethod
	public String getModule() throws IOException {
		return null;
	}

	/**
	 * The observer of this bridglet instance is where messages notifying change
	 * within the instance are send to.
	 * 
	 * @return The observer of this bridglet
	 */
	public IMessageChannel getObserver() {
		return observer;
	}

	/**
	 * Take the observer from the args, or create a default one if none is
	 * given.
	 */
	protected void initializeFromArgs() {
		Object candidate = ArgTools.getObject(getArgs(), "observer", null);
		if (candidate instanceof IMessageChannel) {
			observer = (IMessageChannel) candidate;
		}
		if (observer == null) {
			observer = createDefaultObserver();
		}
	}

	public boolean isAuthorized() {
		return authorized;
	}

	@Override
	protected void onCancelled() {
		triggerEvent("cancel", null);
		super.onCancelled();
	}

	@Override
	protected void onFailed(Throwable e) {
		triggerEvent("fail",
				createErrorArgs("Bridglet." + e.getClass().getSimpleName(), e));
		super.onFailed(e);
	}

	/**
	 * The observer is closed only after the final event has been posted, so clients still receive
	 * "finally" before the channel ends.
	 */
	@Override
	protected void onFinally() {
		triggerEvent("finally", null);
		super.onFinally();
		getObserver().postClose();
	}

	@Override
	protected void onFinished(R result) {
		triggerEvent("ok", null);
		super.onFinished(result);
	}

	final protected List<License> selectLicenses(Predicate<License> predicate) {
		List<License> result = new ArrayList();
		if (!LicenseEnvironment.get().isAuthorized()) {
			return result;
		}
		for (License license : (List<License>) (List) LicenseEnvironment.get()
				.getLicensesAuthorizedGlobal()) {
			if (predicate.test(license)) {
				result.add(license);
			}
		}
		return result;
	}

	/**
	 * Setting args also resolves the observer, so setArgs must run before any event is triggered
	 * or getObserver() may return null.
	 */
	public void setArgs(IArgs args) {
		this.args = args;

		// make args available as object
		initializeFromArgs();
	}

	public void setBridgeSession(BridgeSession bridgeSession) {
		this.bridgeSession = bridgeSession;
	}

	/**
	 * @param documentBase
	 *            The documentBase of the caller.
	 */
	public void setDocumentBase(String documentBase) {
		this.documentBase = documentBase;
	}

	public void setLastFetch(long lastFetch) {
		this.lastFetch = lastFetch;
	}

	/**
	 * Every event goes both to local listeners and to the observer channel. Null args become an
	 * empty Args object, so receivers never get null.
	 */
	protected void triggerEvent(String name, IArgs args) {
		if (args == null) {
			args = new Args();
		}
		triggerEvent(new MessageEvent(this, name, args));
		getObserver().postEvent(name, args);
	}

	/**
	 * Validate the args structure and raise an exception if there is a
	 * problem. Currently no checks are performed.
	 * 
	 * @param args
	 * 
	 * @throws ArgsValidationException
	 *             Thrown if a validation problem occurs.
	 */
	private final void validateArgs(IArgs args) throws ArgsValidationException {

	}

}

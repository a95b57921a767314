/*
 * Base class for controls that run as activities under a parent activity and are configured
 * through an IArgs set before entry. On entry, basicEnterBefore declares the supported arguments
 * and runs the validate and default hooks. It then applies the declarations to the args and reads
 * autoCommit, NLS settings and the UI provider from them. Every executor it creates or is given is
 * wrapped in an ExecutionDecoratorExecutor that calls executeBefore and executeAfter. Those
 * callbacks delegate to the context when the context is itself an IExecutionDecorator. Subclasses
 * extend the argsDeclare and initializeFromArgs hooks.
 */
package de.obvara.cloudsuite.control.common;

import de.obvara.cloudsuite.io.common.IRemoteStub;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.concurrent.ExecutionDecoratorExecutor;
import de.obvara.tools.concurrent.IExecutionDecorator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsSupport;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.message.NlsEnvironment;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.state.IState;
import de.obvara.tools.string.StringTools;

import java.util.concurrent.ExecutorService;

import javax.naming.ConfigurationException;

public abstract class CloudSuiteControl extends
		CommonActivity<Void, IActivity<?>> implements IArgsSupport,
		ICommonControl<Void>, IContextSupport, IDeclarationSupport,
		IExecutionDecorator {
	public static final String ARG_AUTOCOMMIT = "autoCommit"; //$NON-NLS-1$

	public static final String ARG_NLS = "nls"; //$NON-NLS-1$
	public static final String ARG_DEBUG_MODE = "debug.mode"; //$NON-NLS-1$
	public static final String ARG_REMOTESTUB = "remoteStub"; //$NON-NLS-1$
	public static final String ARG_OBSERVER = "observer"; //$NON-NLS-1$

	public static final String EVENT_CANCEL = "cancel"; //$NON-NLS-1$
	public static final String EVENT_FINALLY = "finally"; //$NON-NLS-1$
	public static final String EVENT_FAIL = "fail"; //$NON-NLS-1$
	public static final String EVENT_OK = "ok"; //$NON-NLS-1$
	public static final SecurityState SECURITYSTATE_VALID = new SecurityState(
			"valid"); //$NON-NLS-1$

	/**
	 * Read during entry, so setArgs has to be called first for its values to take effect.
	 */
	private IArgs args;
	/**
	 * Defaults to true; argsDeclare publishes the current value as the declared default, and
	 * initializeFromArgsAutoCommit may then override it from the args.
	 */
	private boolean autoCommit = true;
	private Object context;
	/**
	 * Becomes true only when the ui provider arg is "none".
	 */
	private boolean headless = false;

	/**
	 * Created once per control with this control passed in, and filled by argsDeclare during
	 * entry.
	 */
	private final DeclarationBlock declarationBlock = new DeclarationBlock(this);

	public CloudSuiteControl(IActivity<?> parentActivity) {
		super(parentActivity);
	}

	protected void argsDeclare(IDeclarationBlock declarationBlock)
			throws DeclarationException {
		// Debug mode is declared with a default of false.
		ArgumentDeclaration.declareConstant(declarationBlock,
				ARG_DEBUG_MODE,
				null,
				false,
				Boolean.class,
				"switch on debug mode");
		ArgumentDeclaration
				.declareConstant(
						declarationBlock,
						ARG_AUTOCOMMIT,
						null,
						isAutoCommit(),
						Boolean.class,
						"Flag if we automatically call 'ok' when primary user interaction is finished");
	}

	protected void argsDefineDefaults() {
		// do nothing by default
	}

	protected void argsValidate() {
		// nothing to do by default
	}

	@Override
	protected void basicEnterBefore() throws Exception {
		super.basicEnterBefore();
		// Order matters: the declarations must exist before ArgumentDeclarator applies them to the
		// args, and initializeFromArgs runs last so it reads the applied values.
		argsDeclare(getDeclarationBlock());
		argsValidate();
		argsDefineDefaults();
		(new ArgumentDeclarator()).apply(getDeclarationBlock(), getArgs());
		initializeFromArgs();
	}

	@Override
	protected ExecutorService createExecutor() {
		return decorateExecutor(super.createExecutor());
	}

	/**
	 * Subclasses may override this to change the decoration applied to both created and injected
	 * executors.
	 */
	protected ExecutorService decorateExecutor(ExecutorService executor) {
		return new ExecutionDecoratorExecutor(executor, this);
	}

	@Override
	public void executeAfter() {
		// Without an IExecutionDecorator context, both callbacks do nothing.
		if (getContext() instanceof IExecutionDecorator) {
			((IExecutionDecorator) getContext()).executeAfter();
		}
	}

	@Override
	public void executeBefore() {
		if (getContext() instanceof IExecutionDecorator) {
			((IExecutionDecorator) getContext()).executeBefore();
		}
	}

	public IArgs getArgs() {
		return args;
	}

	public de.obvara.tools.message.IMessageBundle getMessageBundle() {
		return PACKAGE.Messages;
	}

	public Object getContext() {
		return context;
	}

	@Override
	public DeclarationBlock getDeclarationBlock() {
		return declarationBlock;
	}

	protected IRemoteStub getRemoteStub() {
		// take remote stub reference from args
		return (IRemoteStub) ArgTools.getObject(getArgs(), ARG_REMOTESTUB, null);
	}

	@InvocableMethod
	@Deprecated
	public IState getSecurityState() {
		// Always reports the valid state, whatever the control is doing.
		return SECURITYSTATE_VALID;
	}

	protected void initializeFromArgs() throws Exception {
		initializeFromArgsAutoCommit();
		initializeFromArgsNls();
		initializeFromArgsUi();
	}

	protected void initializeFromArgsAutoCommit() {
		setAutoCommit(ArgTools.getBool(getArgs(), ARG_AUTOCOMMIT, isAutoCommit()));
	}

	protected void initializeFromArgsNls() {
		// A missing nls arg configures the NLS environment with an empty Args.
		NlsEnvironment.get().configure(
				ArgTools.getArgs(getArgs(), ARG_NLS, Args.create()));
	}

	protected void initializeFromArgsUi() throws ConfigurationException {
		// Reads the provider from the nested "ui" args; for example, provider "none" makes the
		// control headless, while "web" throws a ConfigurationException out of entry.
		String provider = ArgTools.getString(
				ArgTools.getArgs(getArgs(), "ui", Args.create()),
				"provider", null);
		// An absent, empty or "default" provider keeps the standard GUI and changes nothing.
		if (StringTools.isEmpty(provider) || "default".equals(provider)) {
			// standard gui - nothing to do here
		}
		else if ("none".equals(provider)) {
			setHeadless(true);
		}
		else {
			throw new ConfigurationException("provider '" + provider
					+ "' not supported");
		}
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}

	public boolean isHeadless() {
		return headless;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	protected void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	@Override
	public void setContext(Object context) {
		this.context = context;
	}

	@Override
	public void setExecutorService(ExecutorService executorService) {
		super.setExecutorService(decorateExecutor(executorService));
	}

	public void setHeadless(boolean headless) {
		this.headless = headless;
	}
}

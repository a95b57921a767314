/*
 * Base for services that keeps two declaration blocks: one filled at init from "arg."-prefixed
 * init parameters, and an invoke block that configure loads, declare calls build and serialize
 * writes back. Before a call, prepareArgs or prepareArgsInvoke applies these blocks to an argument
 * set and adds the service itself as "_service". init stores the config before basicInit runs,
 * destroy clears only the init-time block, and initializeAfterCreation runs declareDefaults once
 * the instance exists. createExpressionEvaluator exposes the config, context and container
 * evaluators under fixed names.
 */
package de.obvara.service.common;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceContainer;
import de.obvara.service.api.IServiceContext;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.component.ComponentInternalException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.expression.IStringEvaluatorSupport;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.functor.common.DeclarationTools;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Basic service implementation.
 * 
 */
public abstract class CommonService extends CommonBehavior implements IService,
		IDeclarationSupport {
	/**
	 * Sentinel returned by the check helpers; passing it to declare removes the key from the
	 * invoke block instead of declaring it. It is compared by identity, so no other value can
	 * match it.
	 */
	private static final Object UNDEFINED = new Object();

	/**
	 * Holds constants taken from init parameters; basicInit fills it and basicDestroy clears it.
	 */
	private final DeclarationBlock declarationBlockServiceConfig;
	/**
	 * Not final, so setDeclarationBlockInvoke can swap it; getDeclarationBlock and
	 * getDeclarationBlockInvoke both return it.
	 */
	private DeclarationBlock declarationBlockInvoke;

	/**
	 * Create a service instance.
	 */
	public CommonService() {
		super();
		declarationBlockServiceConfig = new DeclarationBlock(this);
		declarationBlockInvoke = new DeclarationBlock(this);
	}

	/**
	 * Create a service with attached factory.
	 * 
	 * @param factory
	 *            The attached factory.
	 */
	public CommonService(IFactory factory) {
		super(factory);
		declarationBlockServiceConfig = new DeclarationBlock(this);
		declarationBlockInvoke = new DeclarationBlock(this);
	}

	protected void basicDestroy() throws ServiceException {
		// Only the init-time block is cleared; the invoke block, which came from configuration,
		// survives destroy.
		getDeclarationBlockServiceConfig().clear();
	}

	/**
	 * Basic initialization of a service.
	 * 
	 * @param config
	 *            The service configuration.
	 * @throws ServiceException
	 *             If initialization failed.
	 */
	protected void basicInit(final IServiceConfig config)
			throws ServiceException {
		// The logger attribute is named after the container id of the given config.
		setAttribute("logger",
				LogTools.getLogger(config.getServiceContainer().getId()));
		// declare init parameters prefixed with "arg." as constants
		final DeclarationBlock declarationBlock = getDeclarationBlockServiceConfig();
		for (final String name : config.getInitParameterNames()) {
			// Example: parameter "arg.timeout" becomes constant "timeout" in scope
			// "system.transient", since substring(4) drops the four-character prefix.
			if (name.startsWith("arg.")) {
				final String initParameter = config.getInitParameter(name);
				// A parameter whose declaration fails is skipped silently, and the remaining
				// parameters are still declared.
				try {
					ArgumentDeclaration.declareConstant(declarationBlock, name
							.substring(4),
							"system.transient", initParameter,
							Object.class);
				} catch (final DeclarationException e) {
					// ignore
				}
			}
		}
	}

	protected Object checkNotEmpty(final String value) {
		// Text that StringTools.isEmpty reports as empty yields UNDEFINED, so declare(key, scope,
		// checkNotEmpty(text), type) removes the key rather than declaring that text.
		return StringTools.isEmpty(value) ? UNDEFINED : value;
	}

	protected Object checkNotNull(final Object value) {
		return value == null ? UNDEFINED : value;
	}

	protected Object checkNotZero(final Integer integer) {
		// Null and 0 both yield UNDEFINED; any other Integer is passed through unchanged.
		return (integer == null) || (integer.intValue() == 0) ? UNDEFINED
				: integer;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// The parameter is reused to step down to common, then invoke; a missing level leaves the
		// invoke block untouched.
		element = element.element("common");
		if (element != null) {
			element = element.element("invoke");
			if (element != null) {
				try {
					// Cleared first so the block holds exactly what the element declares, not a
					// merge with earlier entries.
					getDeclarationBlockInvoke().clear();
					new DeclarationIO().deserializeDeclarationBlock(
							getDeclarationBlockInvoke(), element);
				} catch (final ObjectCreationException e) {
					throw new ConfigurationException(e);
				}
			}
		}
	}

	@Override
	protected MapResolver createExpressionEvaluator() {
		final MapResolver evaluator = new MapResolver(true);
		final IServiceConfig serviceConfig = getServiceConfig();
		// Each evaluator is registered only when its source supports string evaluation, so an
		// expression may find none of "config", "context" or "container". Requires init to have
		// set the config, since getServiceContext is called on it below without a null check.
		if (serviceConfig instanceof IStringEvaluatorSupport) {
			evaluator.put("config",
					((IStringEvaluatorSupport) serviceConfig)
							.getStringEvaluator());
		}
		final IServiceContext serviceContext = getServiceConfig()
				.getServiceContext();
		if (serviceContext instanceof IStringEvaluatorSupport) {
			evaluator.put("context",
					((IStringEvaluatorSupport) serviceContext)
							.getStringEvaluator());
		}
		final IServiceContainer serviceContainer = getServiceConfig()
				.getServiceContainer();
		if (serviceContainer instanceof IStringEvaluatorSupport) {
			evaluator.put("container",
					((IStringEvaluatorSupport) serviceContainer)
							.getStringEvaluator());
		}
		return evaluator;
	}

	protected void declare(final String key, final Object value) {
		try {
			// Declares with no scope and type Object; a DeclarationException is swallowed, so the
			// block may stay unchanged without notice.
			declare(key, null, value, Object.class);
		} catch (final DeclarationException e) {
			// ignore
		}
	}

	protected void declare(final String key, final String scope,
			final Object value, final Class type) throws DeclarationException {
		// Identity test against the sentinel: UNDEFINED removes the key, while any other value,
		// null included, is declared as a constant.
		if (value == UNDEFINED) {
			DeclarationTools.removeDeclarationElement(
					getDeclarationBlockInvoke(), key);
		} else {
			ArgumentDeclaration.declareConstant(getDeclarationBlockInvoke(),
					key, scope, value, type);
		}
	}

	/**
	 * Declare all variables that should be defined after the service is
	 * created.
	 * 
	 */
	protected void declareDefaults() throws DeclarationException {
	}

	protected void declareRemove(final String key) {
		try {
			// Routes through declare with the sentinel, so the key is removed from the invoke
			// block; failures are ignored.
			declare(key, null, UNDEFINED, Object.class);
		} catch (final DeclarationException e) {
			// ignore
		}
	}

	/**
	 * This method is sealed and must not be overridden by clients.
	 * 
	 * @see IService#destroy()
	 */
	@Override
	final public void destroy() throws ServiceException {
		// Final so subclasses extend basicDestroy instead of bypassing it.
		basicDestroy();
	}

	public IDeclarationBlock getDeclarationBlock() {
		// The block offered through IDeclarationSupport is the invoke block, not the init-time
		// one.
		return declarationBlockInvoke;
	}

	public DeclarationBlock getDeclarationBlockInvoke() {
		return declarationBlockInvoke;
	}

	protected DeclarationBlock getDeclarationBlockServiceConfig() {
		return declarationBlockServiceConfig;
	}

	/**
	 * @see de.obvara.service.api.IService#getServiceConfig()
	 */
	@Override
	public IServiceConfig getServiceConfig() {
		// Returns the object stored by init via setConfig, cast to IServiceConfig.
		return (IServiceConfig) getConfig();
	}

	/**
	 * This method is sealed and must not be overridden by clients.
	 * 
	 * @see IService#init(IServiceConfig)
	 */
	@Override
	final public void init(final IServiceConfig config) throws ServiceException {
		// The config is stored before basicInit, so overrides of basicInit can already reach it
		// through getServiceConfig.
		setConfig(config);
		basicInit(config);
	}

	@Override
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		try {
			// A DeclarationException is wrapped in the unchecked ComponentInternalException
			// because this method declares no checked exceptions.
			declareDefaults();
		} catch (final DeclarationException e) {
			throw new ComponentInternalException(e);
		}
	}

	/**
	 * Default definition of arguments on service level.
	 * 
	 * @param args
	 *            The arguments to define.
	 */
	protected void prepareArgs(final IArgs args) throws ServiceException {
		try {
			final ArgumentDeclarator declarator = new ArgumentDeclarator();
			// Only the init-time block is applied here; prepareArgsInvoke also applies the invoke
			// block.
			declarator.apply(getDeclarationBlockServiceConfig(), args);
			args.put("_service", this);
		} catch (final DeclarationException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Default definition of arguments for an invocation of the service.
	 * 
	 * @param args
	 *            The arguments to define.
	 */
	protected void prepareArgsInvoke(final IArgs args) throws ServiceException {
		try {
			final ArgumentDeclarator declarator = new ArgumentDeclarator();
			// The invoke block is applied before the init-time block, and "_service" is put last.
			declarator.apply(getDeclarationBlockInvoke(), args);
			declarator.apply(getDeclarationBlockServiceConfig(), args);
			args.put("_service", this);
		} catch (final DeclarationException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// Nothing is written when the invoke block is empty, matching configure, which leaves the
		// block alone when common/invoke is absent.
		if (getDeclarationBlockInvoke().size() > 0) {
			element = element.newElement("common");
			final IElement invokeElement = element.newElement("invoke");
			new DeclarationIO().serializeDeclarationBlock(
					getDeclarationBlockInvoke(), invokeElement);
		}
	}

	public void setDeclarationBlockInvoke(
			final DeclarationBlock declarationBlockInvoke) {
		// Replaces the block outright; the previous one is not cleared.
		this.declarationBlockInvoke = declarationBlockInvoke;
	}
}

/*
 * Base class for decorators and similar components that supplies attributes, lazily built string
 * evaluators, file directories, class loading, locator creation and element serialization. Much of
 * this depends on the context object given to setContext: if the context supports class loaders or
 * file environments, those are used, otherwise the class's own loader or the global
 * FileEnvironment. Evaluators are created on first use and then cached. The config is set by
 * subclasses through setConfig, and init parameters are read from it.
 */
package de.obvara.service.common;

import de.obvara.service.api.IConfig;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.IStringEvaluatorSupport;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.ILocatorFactorySupport;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.IClassLoaderSupport;

import java.io.File;
import java.io.IOException;

public abstract class CommonBehavior implements IElementConfigurable,
		IElementSerializable, IFileEnvironment, ILocatorFactorySupport,
		IContextSupport, IClassLoaderSupport, IFactorySupport,
		IInitializeable, IStringEvaluatorSupport, IPresentationSupport {

	/**
	 * Per-instance store behind the final getAttribute, setAttribute and removeAttribute methods,
	 * so subclasses cannot redirect attribute access.
	 */
	private final AttributeMap attributes = new AttributeMap();

	private IStringEvaluator templateEvaluator;

	private IStringEvaluator expressionEvaluator;

	/**
	 * Null when the no-argument constructor is used; serialize then writes the class name instead
	 * of a factory id.
	 */
	private final IFactory factory;

	/**
	 * Untyped on purpose: several getters test it with instanceof, so its capabilities decide
	 * where the class loader, file directories and locator lookup come from.
	 */
	private Object context;

	private IElement element;

	private IConfig config;

	public CommonBehavior() {
		super();
		factory = null;
	}

	public CommonBehavior(IFactory factory) {
		super();
		this.factory = factory;
	}

	protected ILocator basicCreateLocator(String location) throws IOException {
		// The factory is passed as locator factory only when it also implements ILocatorFactory;
		// otherwise null goes to the lookup.
		return LocatorTools.createLookupFactory(getContext(), getFactory() instanceof ILocatorFactory ? (ILocatorFactory) getFactory() : null)
				.createLocator(location);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Only keeps the element for later reads through getElement; nothing is parsed here.
		this.element = element;
	}

	protected abstract MapResolver createExpressionEvaluator();

	/**
	 * Wraps the expression evaluator together with the global ExpressionEvaluator, so calling this
	 * also forces the expression evaluator to be created.
	 */
	protected IStringEvaluator createTemplateEvaluator() {
		return TaggedStringEvaluator.decorate(getExpressionEvaluator(),
				ExpressionEvaluator.get());
	}

	public final Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public File getBaseDir() {
		return getFileEnvironment().getBaseDir();
	}

	@Override
	public ClassLoader getClassLoader() {
		if (context instanceof IClassLoaderSupport) {
			return ((IClassLoaderSupport) context).getClassLoader();
		}
		return getClass().getClassLoader();
	}

	protected IConfig getConfig() {
		return config;
	}

	public Object getContext() {
		return context;
	}

	public String getDescription() {
		return getTip();
	}

	protected IElement getElement() {
		return element;
	}

	/**
	 * Cached after the first call, so a resolver built before setConfig keeps lacking config-based
	 * entries, such as the "config" and "container" keys CommonDecorator adds; if the factory
	 * method returns null it is called again next time.
	 */
	protected final IStringEvaluator getExpressionEvaluator() {
		if (expressionEvaluator == null) {
			expressionEvaluator = createExpressionEvaluator();
		}
		return expressionEvaluator;
	}

	public IFactory getFactory() {
		return factory;
	}

	protected IFileEnvironment getFileEnvironment() {
		if (context instanceof IFileEnvironment) {
			return (IFileEnvironment) context;
		}
		return FileEnvironment.get();
	}

	public String getIconName() {
		return null;
	}

	/**
	 * Reads from the config set by setConfig; before that getConfig() is null and this throws
	 * NullPointerException, as does getInitParameterNames.
	 */
	public String getInitParameter(String name) {
		return getConfig().getInitParameter(name);
	}

	public String[] getInitParameterNames() {
		return getConfig().getInitParameterNames();
	}

	/**
	 * getDescription and getTip both end here: with a factory that implements IPresentationSupport
	 * every instance from it shows the factory's label, otherwise toString() is used.
	 */
	@Override
	public String getLabel() {
		if (getFactory() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getFactory()).getLabel();
		}
		return toString();
	}

	/**
	 * Created once per instance so getLocatorFactory always returns the same object, while each
	 * call goes through basicCreateLocator, which subclasses may override.
	 */
	private final ILocatorFactory locatorFactoryFacade = new ILocatorFactory() {
		@Override
		public ILocator createLocator(String location) throws IOException {
			return basicCreateLocator(location);
		}
	};

	@Override
	public ILocatorFactory getLocatorFactory() {
		return locatorFactoryFacade;
	}

	@Override
	public File getProfileDir() {
		return getFileEnvironment().getProfileDir();
	}

	@Override
	public final IStringEvaluator getStringEvaluator() {
		return getExpressionEvaluator();
	}

	@Override
	public File getTempDir() {
		return getFileEnvironment().getTempDir();
	}

	/**
	 * Cached the same way as the expression evaluator; the first call also creates the expression
	 * evaluator through createTemplateEvaluator.
	 */
	public final IStringEvaluator getTemplateEvaluator() {
		if (templateEvaluator == null) {
			templateEvaluator = createTemplateEvaluator();
		}
		return templateEvaluator;
	}

	public String getTip() {
		return getLabel();
	}

	@Override
	public File getWorkingDir() {
		return getFileEnvironment().getWorkingDir();
	}

	/**
	 * Empty hooks that subclasses override to run setup after construction or creation.
	 */
	public void initializeAfterConstruction() {
	}

	public void initializeAfterCreation() {
	}

	public final Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * With a factory whose id is "x", writes factory="x" and class=null; without a factory,
	 * factory=null and class is the runtime class name, so subclasses are recorded by their own
	 * name.
	 */
	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		if (getFactory() != null) {
			element.setAttributeValue("factory", getFactory().getId()); //$NON-NLS-1$
			element.setAttributeValue("class", null); //$NON-NLS-1$
		} else {
			element.setAttributeValue("factory", null); //$NON-NLS-1$
			element.setAttributeValue("class", getClass().getName()); //$NON-NLS-1$
		}
	}

	public final Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	protected void setConfig(IConfig config) {
		this.config = config;
	}

	@Override
	public void setContext(Object context) {
		this.context = context;
	}

}

package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.GenericCardApplicationFactory;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a card application a card product offers: the application interface ("type"), the
 * factory creating the implementation and the card holder certificates bound to it.
 * <p>
 * Configuration (element "application"): attribute <code>type</code> names the application
 * interface; the implementation is given by attribute <code>class</code> (a class created with
 * {@link FactoryTools#createInstance(Class, IArgs)}) or <code>factory</code> (a factory id or
 * factory class). The arguments handed over are "properties.cardConnection",
 * "properties.cardProduct" and "properties.cardApplicationInfo".
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CardApplicationInfo<T> implements ICardApplicationInfo {

	private static final String ISA_CLASS = "class"; //$NON-NLS-1$

	private static final String ISA_FACTORY = "factory"; //$NON-NLS-1$

	private static final String ISA_TYPE = "type"; //$NON-NLS-1$

	/**
	 * Creates instances of a fixed implementation class.
	 */
	static class ClassFactory implements IFactory<ICardApplication> {

		private final Class<? extends ICardApplication> implementationClass;

		ClassFactory(Class<? extends ICardApplication> implementationClass) {
			this.implementationClass = implementationClass;
		}

		@Override
		public ICardApplication createInstance(IArgs args) throws ObjectCreationException {
			ICardApplication application = FactoryTools.createInstance(implementationClass, args);
			// the "properties" arguments (card connection, product, application info) are set on it,
			// then it is initialized (PostConstruct)
			IArgs properties = ArgTools.getArgs(args, "properties", null); //$NON-NLS-1$
			if (properties != null) {
				for (String name : properties.names()) {
					// Any property that cannot be set aborts creation, so initObject only runs on
					// a fully set object.
					try {
						ObjectTools.set(application, name, properties.get(name));
					} catch (FieldException e) {
						throw new ObjectCreationException(e);
					}
				}
			}
			ObjectTools.initObject(application);
			return application;
		}

		@Override
		public String getId() {
			// The id is the implementation class name.
			return implementationClass.getName();
		}

		@Override
		public Class<? extends ICardApplication> getResultType() {
			return implementationClass;
		}
	}

	// Returned live by getBindings; setBindings replaces the contents but keeps this list object.
	private final List<CardApplicationBinding> bindings = new ArrayList<CardApplicationBinding>();

	private Class cardApplicationType;

	private final ICardInfo cardInfo;

	private GenericCardApplicationFactory factory;

	public CardApplicationInfo(ICardInfo cardInfo) {
		super();
		this.cardInfo = cardInfo;
	}

	public CardApplicationInfo(ICardInfo cardInfo, Class cardApplicationType, IFactory applicationFactory) {
		this(cardInfo);
		this.cardApplicationType = cardApplicationType;
		setFactory(applicationFactory);
	}

	@Override
	public void addBinding(CardApplicationBinding applicationBinding) {
		bindings.add(applicationBinding);
	}

	protected Class loadClass(String name) throws ConfigurationException {
		try {
			// Tries the thread context loader first, or this class's loader if there is none. It
			// then falls back to Class.forName(name); the error reports the first failure.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = getClass().getClassLoader();
			}
			return Class.forName(name, true, loader);
		} catch (ClassNotFoundException | LinkageError e) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException | LinkageError e2) {
				throw new ConfigurationException("class '" + name + "' not found", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Read type and implementation from the "application" element.
	 */
	public void configure(IElement element) throws ConfigurationException {
		// The type is required. If both class and factory are given, class wins.
		String typeName = element.attributeValue(ISA_TYPE, null);
		if (typeName == null) {
			throw new ConfigurationException("application type missing"); //$NON-NLS-1$
		}
		cardApplicationType = loadClass(typeName.trim());
		String className = element.attributeValue(ISA_CLASS, null);
		String factoryName = element.attributeValue(ISA_FACTORY, null);
		IFactory applicationFactory;
		try {
			if (className != null) {
				applicationFactory = new ClassFactory(loadClass(className.trim()));
			} else if (factoryName != null) {
				applicationFactory = FactoryTools.toFactory(factoryName.trim());
			} else {
				throw new ConfigurationException("application " + typeName + ": class or factory missing"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (ObjectCreationException e) {
			throw new ConfigurationException("application " + typeName + ": " + e.getLocalizedMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Checked because toFactory can return null for a name it cannot resolve.
		if (applicationFactory == null) {
			throw new ConfigurationException("application " + typeName + ": no factory"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		setFactory(applicationFactory);
	}

	@Override
	public ICardApplication createCardApplication(ICardConnection connection, ICardProduct cardProduct)
			throws CardApplicationException {
		if (factory == null) {
			// configure or setFactory must have run first.
			throw new CardApplicationException("no factory for " + cardApplicationType); //$NON-NLS-1$
		}
		Object app = factory.createCardApplication(connection, cardProduct, this);
		// With no type set the instance check is skipped and any created object is cast.
		if (cardApplicationType != null && !cardApplicationType.isInstance(app)) {
			throw new CardApplicationException("created " + app + " is no " + cardApplicationType.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (ICardApplication) app;
	}

	@Override
	public List<CardApplicationBinding> getBindings() {
		return bindings;
	}

	@Override
	public Class getCardApplicationType() {
		return cardApplicationType;
	}

	@Override
	public ICardInfo getCardInfo() {
		return cardInfo;
	}

	public GenericCardApplicationFactory getFactory() {
		return factory;
	}

	public void setBindings(List<CardApplicationBinding> newBindings) {
		// Null clears the bindings.
		bindings.clear();
		if (newBindings != null) {
			bindings.addAll(newBindings);
		}
	}

	public void setCardApplicationType(Class cardApplicationType) {
		this.cardApplicationType = cardApplicationType;
	}

	public void setFactory(IFactory applicationFactory) {
		// Every factory is wrapped in a GenericCardApplicationFactory; null clears it.
		this.factory = applicationFactory == null ? null : new GenericCardApplicationFactory(applicationFactory);
	}

	@Override
	public String toString() {
		return "application " + (cardApplicationType == null ? "?" : cardApplicationType.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

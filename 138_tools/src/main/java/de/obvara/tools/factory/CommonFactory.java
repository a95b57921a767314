package de.obvara.tools.factory;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.CommonStartStop;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.ILocatorFactorySupport;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.IClassLoaderSupport;

import java.io.IOException;

/**
 * Base for factories: id and presentation (configurable from an element: attributes "id",
 * "label", "tip", "description", "icon"), context, lifecycle, preferences (the node named
 * after the id below the preferences root), attributes and event listeners.
 * 
 * @param <T>
 *            The type of the objects created
 */
public abstract class CommonFactory<T> extends CommonStartStop implements IFactory<T>, IElementConfigurable,
		IContextSupport, IPresentationSupport, IPreferencesSupport, IPreferencesSyncher, IAttributeSupport,
		INotificationSupport {

	private final AttributeMap attributes = new AttributeMap();

	private Object context;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private String description;

	private IElement element;

	private String iconName;

	private String id;

	private String label;

	/**
	 * Guards the state of subclasses.
	 */
	protected final Object lock = new Object();

	private IPreferences preferences;

	private String tip;

	protected CommonFactory() {
		super();
	}

	@Override
	public <E extends Event> void addNotificationListener(EventType<? extends E> type,
			INotificationListener<E> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		this.element = element;
		if (element == null) {
			return;
		}
		id = element.attributeValue("id", id);
		label = element.attributeValue("label", label);
		tip = element.attributeValue("tip", tip);
		description = element.attributeValue("description", description);
		iconName = element.attributeValue("icon", iconName);
	}

	/**
	 * Create the preferences node of this factory.
	 */
	protected IPreferences createPreferences() {
		IPreferences result = PreferencesFactory.get().getRoot().node(getPreferencesName());
		preferencesInit(result.restrict(IPreferences.SCOPE_DEFAULT));
		return result;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public Object getContext() {
		return context;
	}

	/**
	 * A locator for <code>name</code>, made by the locator factory of the context, if it has
	 * one, else by the global locator factory.
	 */
	public ILocator createLocatorGlobal(String name) throws IOException {
		if (context instanceof ILocatorFactorySupport) {
			ILocatorFactory factory = ((ILocatorFactorySupport) context).getLocatorFactory();
			if (factory != null) {
				return factory.createLocator(name);
			}
		}
		return LocatorFactory.get().createLocator(name);
	}

	/**
	 * The class loader of the context, if it has one, else the one of this factory's class.
	 */
	public ClassLoader getClassLoader() {
		if (context instanceof IClassLoaderSupport) {
			return ((IClassLoaderSupport) context).getClassLoader();
		}
		return getClass().getClassLoader();
	}

	/**
	 * The element this factory was configured from (see {@link #getElement()}).
	 */
	public IElement getConfiguration() {
		return getElement();
	}


	@Override
	public String getDescription() {
		return description == null ? getTip() : description;
	}

	/**
	 * The element this factory was configured from, <code>null</code> if none.
	 */
	public IElement getElement() {
		return element;
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	/**
	 * The context for creating an object with <code>args</code>; the context of this factory by
	 * default.
	 */
	protected Object getContext(de.obvara.tools.functor.IArgs args) {
		return getContext();
	}

	/**
	 * The id of this factory when none is configured: the class name.
	 */
	protected String getDefaultId() {
		return getClass().getName();
	}

	@Override
	public String getId() {
		return id == null ? getDefaultId() : id;
	}

	@Override
	public String getLabel() {
		return label == null ? getId() : label;
	}

	@Override
	public IPreferences getPreferences() {
		synchronized (lock) {
			if (preferences == null) {
				preferences = createPreferences();
			}
			return preferences;
		}
	}

	/**
	 * The id of this factory, cut to the longest name a preferences node may have.
	 */
	protected String getPreferencesName() {
		String id = getId();
		return id != null && id.length() > java.util.prefs.Preferences.MAX_NAME_LENGTH
				? id.substring(0, java.util.prefs.Preferences.MAX_NAME_LENGTH) : id;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends T> getResultType() {
		return (Class<T>) Object.class;
	}

	@Override
	public String getTip() {
		return tip == null ? getLabel() : tip;
	}

	/**
	 * Seed the default values of the preferences.
	 */
	protected void preferencesInit(IPreferences defaults) {
	}

	@Override
	public void preferencesRestore() {
		preferencesRestore(getPreferences());
	}

	/**
	 * Read the settings of this factory from <code>prefs</code>.
	 */
	protected void preferencesRestore(IPreferences prefs) {
	}

	@Override
	public void preferencesStore() {
		preferencesStore(getPreferences());
	}

	/**
	 * Write the settings of this factory to <code>prefs</code>.
	 */
	protected void preferencesStore(IPreferences prefs) {
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public <E extends Event> void removeNotificationListener(EventType<? extends E> type,
			INotificationListener<E> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public void setContext(Object context) throws ConfigurationException {
		this.context = context;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}

package de.obvara.tools.action;

import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.category.ICategorySupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IEnablementSupport;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.message.IMessage;

/**
 * The common base of actions: id, owner, category, presentation and the change events that let
 * the user interface update the state of the action's widgets.
 * <p>
 * Label and tip are strings or {@link IMessage}s (resolved when asked for). An action is enabled
 * while its owner is (if the owner supports enablement); subclasses override
 * {@link #isEnabled(IFunctorCall)}, {@link #isChecked(IFunctorCall)} and
 * {@link #perform(IFunctorCall)}. An action can be configured from and written to an element
 * (attributes "id", "label", "tip", "icon" and "category").
 */
public class Action implements IAction, ICategorySupport, INotificationSupport,
		IElementConfigurable, IElementSerializable {

	/**
	 * The attribute of the change event sent by {@link #touch()}.
	 */
	public static final String ATTR_STATE = "state"; //$NON-NLS-1$

	private static final String XML_CATEGORY = "category"; //$NON-NLS-1$

	private static final String XML_ICON = "icon"; //$NON-NLS-1$

	private static final String XML_ID = "id"; //$NON-NLS-1$

	private static final String XML_LABEL = "label"; //$NON-NLS-1$

	private static final String XML_TIP = "tip"; //$NON-NLS-1$

	/**
	 * An IMessage is resolved on every call, so label and tip follow the current text; any other
	 * object goes through String.valueOf.
	 */
	private static String toString(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof IMessage) {
			return ((IMessage) value).getString();
		}
		return String.valueOf(value);
	}

	private final boolean autoActivate;

	private ICategory category;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private String iconName;

	private String id;

	private Object label;

	private final Object owner;

	private Object tip;

	public Action() {
		this(null, null, false);
	}

	/**
	 * An anonymous action of <code>owner</code>.
	 */
	public Action(Object owner) {
		this(null, owner, false);
	}

	/**
	 * An anonymous action of <code>owner</code>; see {@link #isAutoActivate()}.
	 */
	public Action(Object owner, boolean autoActivate) {
		this(null, owner, autoActivate);
	}

	/**
	 * The action <code>id</code> of <code>owner</code>.
	 */
	public Action(String id, Object owner) {
		this(id, owner, false);
	}

	/**
	 * The action <code>id</code> of <code>owner</code>; see {@link #isAutoActivate()}.
	 */
	public Action(String id, Object owner, boolean autoActivate) {
		super();
		this.id = id;
		this.owner = owner;
		this.autoActivate = autoActivate;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Only attributes present in the element are applied, the others keep their current
		// values; each applied setter fires a change event.
		String value = ElementTools.getString(element, XML_ID, null);
		if (value != null) {
			setId(value);
		}
		value = ElementTools.getString(element, XML_LABEL, null);
		if (value != null) {
			setLabel(value);
		}
		value = ElementTools.getString(element, XML_TIP, null);
		if (value != null) {
			setTip(value);
		}
		value = ElementTools.getString(element, XML_ICON, null);
		if (value != null) {
			setIconName(value);
		}
		value = ElementTools.getString(element, XML_CATEGORY, null);
		if (value != null) {
			// The category is looked up by id in the global registry; serialize writes
			// category.getId(), so reading back needs the same id registered.
			setCategory(CategoryRegistry.get().lookupCategory(value));
		}
	}

	@Override
	public ICategory getCategory() {
		return category;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return toString(label);
	}

	/**
	 * The object the action belongs to (e.g. the context or window), may be null.
	 */
	public Object getOwner() {
		return owner;
	}

	@Override
	public String getTip() {
		return toString(tip);
	}

	/**
	 * True if the action is to be performed as soon as it is installed (e.g. to activate a
	 * component).
	 */
	public boolean isAutoActivate() {
		return autoActivate;
	}

	@Override
	public boolean isCheckStyle() {
		// Derived from isPushStyle, so subclasses override that one only.
		return !isPushStyle();
	}

	@Override
	public boolean isChecked(IFunctorCall call) {
		return false;
	}

	/**
	 * Enabled while the owner is enabled (an owner without enablement counts as enabled).
	 */
	@Override
	public boolean isEnabled(IFunctorCall call) {
		// Asked on every call; a change of the owner's enablement is not announced by this action,
		// touch() sends that.
		if (owner instanceof IEnablementSupport) {
			return ((IEnablementSupport) owner).isEnabled();
		}
		return true;
	}

	/**
	 * True for a push button like action, false for a toggle.
	 */
	public boolean isPushStyle() {
		return true;
	}

	/**
	 * Performs the action without looking at the call; does nothing by default.
	 */
	public Object perform() throws FunctorException {
		return null;
	}

	/**
	 * Performs the action; by default {@link #perform()}.
	 */
	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// The call is ignored by default; subclasses can override either perform.
		return perform();
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// The class name lets the element recreate the action's type. Label and tip are written
		// resolved, so an IMessage is stored as its current text and read back as a plain string.
		element.setAttributeValue(ElementTools.ATTR_CLASS, getClass().getName());
		if (id != null) {
			element.setAttributeValue(XML_ID, id);
		}
		if (getLabel() != null) {
			element.setAttributeValue(XML_LABEL, getLabel());
		}
		if (getTip() != null) {
			element.setAttributeValue(XML_TIP, getTip());
		}
		if (iconName != null) {
			element.setAttributeValue(XML_ICON, iconName);
		}
		if (category != null) {
			element.setAttributeValue(XML_CATEGORY, category.getId());
		}
	}

	/**
	 * Setters fire even when the value is unchanged, so listeners can get events where old equals
	 * new.
	 */
	public void setCategory(ICategory category) {
		ICategory old = this.category;
		this.category = category;
		triggerChanged("category", old, category); //$NON-NLS-1$
	}

	public void setIconName(String iconName) {
		String old = this.iconName;
		this.iconName = iconName;
		triggerChanged(ATTR_ICON, old, iconName);
	}

	public void setId(String id) {
		String old = this.id;
		this.id = id;
		triggerChanged("id", old, id); //$NON-NLS-1$
	}

	/**
	 * Sets the label, a string or an {@link IMessage}.
	 */
	public void setLabel(Object label) {
		Object old = this.label;
		this.label = label;
		triggerChanged(ATTR_LABEL, old, label);
	}

	/**
	 * Sets the tip, a string or an {@link IMessage}.
	 */
	public void setTip(Object tip) {
		Object old = this.tip;
		this.tip = tip;
		triggerChanged(ATTR_TIP, old, tip);
	}

	@Override
	public String toString() {
		return getClass().getName() + "[id=" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Tells the listeners that the state (enabled, checked) may have changed.
	 */
	public void touch() {
		// The state is not kept in a field, so old and new values are null.
		triggerChanged(ATTR_STATE, null, null);
	}

	/**
	 * Sends an attribute change event to the listeners.
	 */
	protected void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		dispatcher.triggerChanged(attribute, oldValue, newValue);
	}
}

package de.obvara.widget.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.tools.action.IAction;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorMethodHandler;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IAttribute;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.string.StringTools;
import de.obvara.widget.json.WidgetModule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The standard widget definition: a node in a tree of widget definitions with its presentation
 * (label, tip, description, icon), styles, properties (values), callbacks and children.
 * <p>
 * It is built in Java (see {@link #builder()}), by Spring (bean properties) or from a JSON/XML
 * element (see {@link #configure(IElement)}), and written back with
 * {@link #serialize(IElement)}. A flat list of definitions names the definition it belongs to by
 * its "parentName" (the register name or id of the parent).
 */
public class WidgetDefinition extends CommonWidgetDefinitionContainer
		implements IWidgetDefinition, IElementConfigurable, IElementSerializable {

	/**
	 * Builds a definition and, with {@link #child(String)} ... {@link #end()}, its children.
	 */
	public static class Builder {

		private final WidgetDefinition definition;

		private final Builder parent;

		protected Builder(Builder parent, WidgetDefinition definition) {
			super();
			this.parent = parent;
			this.definition = definition;
		}

		public WidgetDefinition build() {
			return definition;
		}

		/**
		 * Start a new child without id; {@link #end()} returns to this builder.
		 */
		public Builder child() {
			return child(null);
		}

		/**
		 * Start a new child <code>id</code>; {@link #end()} returns to this builder.
		 */
		public Builder child(String id) {
			// The constructor adds the child to this definition at once, so a child is attached
			// even if end() is never called.
			return new Builder(this, new WidgetDefinition(definition, id));
		}

		/**
		 * @return The builder of the parent (null for the top level builder)
		 */
		public Builder end() {
			// The top level builder returns null here, so call build() on that builder rather than
			// after its last end().
			return parent;
		}

		public Builder icon(String iconName) {
			definition.setIconName(iconName);
			return this;
		}

		public Builder id(String id) {
			definition.setId(id);
			return this;
		}

		public Builder label(String label) {
			definition.setLabel(label);
			return this;
		}

		public Builder on(String event, IMethodHandler callback) {
			definition.setCallback(event, callback);
			return this;
		}

		public Builder parentName(String parentName) {
			definition.setParentName(parentName);
			return this;
		}

		public Builder property(String name, Object value) {
			definition.setValue(name, value);
			return this;
		}

		public Builder registerName(String registerName) {
			definition.setRegisterName(registerName);
			return this;
		}

		public Builder type(String type) {
			definition.setType(type);
			return this;
		}
	}

	public static final String ATTR_CALLBACKS = "callbacks";

	public static final String ATTR_CHILDREN = "children";

	public static final String ATTR_DESCRIPTION = "description";

	public static final String ATTR_ICON = "icon";

	public static final String ATTR_ID = "id";

	public static final String ATTR_LABEL = "label";

	public static final String ATTR_PARENT_NAME = "parentName";

	public static final String ATTR_PROPERTIES = "properties";

	public static final String ATTR_REGISTER_NAME = "registerName";

	public static final String ATTR_STYLE = "style";

	public static final String ATTR_TIP = "tip";

	public static final String ATTR_TYPE = "type";

	/**
	 * The name of the callback that is invoked when the widget is selected (menu item, tool item,
	 * button, shortcut).
	 */
	public static final String CALLBACK_SELECT = "select";

	/**
	 * The prefix of a callback given as a member of its own: "on-select" is the callback "select".
	 */
	public static final String PREFIX_CALLBACK = "on-";

	private static ObjectMapper mapper;

	public static Builder builder() {
		return new Builder(null, new WidgetDefinition());
	}

	/**
	 * A builder that adds to the existing <code>definition</code>.
	 */
	public static Builder builder(WidgetDefinition definition) {
		return new Builder(null, definition);
	}

	/**
	 * A new definition in <code>parent</code> for <code>action</code>: it shows the presentation
	 * of the action (unless set otherwise) and performs the action when selected; a check style
	 * action makes it a "check" widget whose value "checked" follows the action.
	 */
	public static WidgetDefinition create(IWidgetDefinition parent, final IAction action) {
		WidgetDefinition result = new WidgetDefinition(parent, action.getId());
		// While the own label, tip, description or icon is null, the presentation getters fall
		// back to this action.
		result.action = action;
		result.setCallback(CALLBACK_SELECT, FunctorMethodHandler.create(action));
		if (action.isCheckStyle()) {
			result.addStyle("check"); //$NON-NLS-1$
			// A method handler rather than a value, so "checked" is read from the action on each
			// access instead of being fixed at creation.
			result.setValue("checked", //$NON-NLS-1$
					(IMethodHandler) (receiver, args) -> Boolean.valueOf(action.isChecked(new FunctorCall(receiver, args))));
		}
		return result;
	}

	/**
	 * The definitions described by the members of <code>args</code> (each in the JSON form, see
	 * {@link WidgetModule}); empty for null.
	 */
	public static List<WidgetDefinition> fromArgsList(IArgs args) {
		List<WidgetDefinition> result = new ArrayList<>();
		// Null gives an empty list, not null.
		if (args == null) {
			return result;
		}
		for (IArgs.IBinding binding : args) {
			Object value = binding.getValue();
			if (value instanceof IArgs) {
				value = ArgTools.toJavaDeep((IArgs) value);
			}
			// Each binding must describe one definition; otherwise convertValue throws
			// IllegalArgumentException.
			result.add(getMapper().convertValue(value, WidgetDefinition.class));
		}
		return result;
	}

	/**
	 * The mapper for the JSON form of widget definitions.
	 */
	static synchronized ObjectMapper getMapper() {
		// The class lock ensures only one mapper is created and that WidgetModule is registered
		// before any caller gets it. The mapper is shared by all definitions.
		if (mapper == null) {
			mapper = new ObjectMapper();
			mapper.registerModule(new WidgetModule());
		}
		return mapper;
	}

	private static String toText(Object value) {
		// An IMessage is resolved on each call; null stays null.
		if (value instanceof IMessage) {
			return ((IMessage) value).getString();
		}
		return value == null ? null : String.valueOf(value);
	}

	private IAction action;

	/**
	 * Insertion order is kept, so serialize writes callbacks in the order they were set. Access is
	 * guarded by the lock on this map.
	 */
	private final Map<String, IMethodHandler> callbacks = new LinkedHashMap<>();

	private Object descriptionRaw;

	private StandardWidgetDefinitionFactory factory;

	private IconDefinition icon;

	private String id;

	private StyledTextDefinition label;

	private IWidgetDefinition parent;

	private String parentName;

	/**
	 * Guarded by the lock on this definition; setProperties swaps the whole object.
	 */
	private IArgs properties = Args.create();

	private String registerName;

	/**
	 * Duplicate tags are dropped and the order is kept for serialize.
	 */
	private final Set<String> styles = new LinkedHashSet<>();

	private Object tipRaw;

	private String type;

	public WidgetDefinition() {
		this(null, null);
	}

	/**
	 * A new definition <code>id</code> that is added to <code>parent</code> (null for none).
	 */
	public WidgetDefinition(IWidgetDefinition parent, String id) {
		this(parent, id, null);
	}

	/**
	 * A new definition <code>id</code> of <code>type</code> that is added to
	 * <code>parent</code> (null for none).
	 */
	public WidgetDefinition(IWidgetDefinition parent, String id, String type) {
		super();
		// The fields are set before adding to the parent, so the parent can match this definition
		// by id, and linkChild finds the parent already set and leaves it unchanged.
		this.parent = parent;
		this.id = id;
		this.type = type;
		if (parent != null) {
			parent.addWidgetDefinition(this);
		}
	}

	@Override
	public Object accept(IWidgetDefinitionVisitor visitor) {
		return visitor.visitWidgetDefinition(this);
	}

	/**
	 * Adds the style tags in <code>style</code>, separated by ";" or ","; for example
	 * "flat; separator" adds "flat" and "separator". Null adds nothing.
	 */
	public void addStyle(String style) {
		if (style == null) {
			return;
		}
		// Empty pieces are skipped: "flat;;separator," adds just "flat" and "separator".
		for (String tag : style.split("[;,]")) { //$NON-NLS-1$
			tag = tag.trim();
			if (tag.length() > 0) {
				styles.add(tag);
			}
		}
	}

	/**
	 * A child that is a {@link WidgetDefinition} without parent gets this one as its parent.
	 */
	@Override
	protected synchronized void basicAddWidgetDefinition(IWidgetDefinition child) {
		super.basicAddWidgetDefinition(child);
		// Only a child without a parent is linked; a child that already has another parent keeps
		// it.
		linkChild(child);
	}

	/**
	 * Applies the members of <code>element</code>: id, type, parentName, registerName, label, tip,
	 * description, icon (each a string; label and icon may also be an object with css), style,
	 * children, properties and the callbacks (the members of "callbacks" and each member
	 * "on-&lt;event&gt;"; a string is the reference of an action, a list of actions is a block).
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Missing members leave the current values as they are, while styles, children and
		// callbacks are added to. So configure merges into an existing definition.
		String value = element.attributeValue(ATTR_ID, null);
		if (value != null) {
			setId(value);
		}
		value = element.attributeValue(ATTR_TYPE, null);
		if (value != null) {
			setType(value);
		}
		value = element.attributeValue(ATTR_PARENT_NAME, null);
		if (value != null) {
			setParentName(value);
		}
		value = element.attributeValue(ATTR_REGISTER_NAME, null);
		if (value != null) {
			setRegisterName(value);
		}
		// A label element, which can carry css, takes precedence over a label attribute.
		IElement labelElement = element.element(ATTR_LABEL);
		if (labelElement != null) {
			StyledTextDefinition text = new StyledTextDefinition();
			text.configure(labelElement);
			setLabelRaw(text);
		} else {
			IAttribute attribute = element.attribute(ATTR_LABEL);
			if (attribute != null) {
				// The raw data is kept; setLabelRaw wraps anything that is not a
				// StyledTextDefinition.
				setLabelRaw(attribute.getData());
			}
		}
		IAttribute attribute = element.attribute(ATTR_TIP);
		if (attribute != null) {
			tipRaw = attribute.getData();
		}
		attribute = element.attribute(ATTR_DESCRIPTION);
		if (attribute != null) {
			descriptionRaw = attribute.getData();
		}
		IElement iconElement = element.element(ATTR_ICON);
		if (iconElement != null) {
			IconDefinition iconDefinition = new IconDefinition();
			iconDefinition.configure(iconElement);
			setIcon(iconDefinition);
		} else {
			value = element.attributeValue(ATTR_ICON, null);
			if (value != null) {
				setIconName(value);
			}
		}
		addStyle(element.attributeValue(ATTR_STYLE, null));
		for (Iterator<IElement> it = element.elementIterator(ATTR_CHILDREN); it.hasNext();) {
			IElement childElement = it.next();
			// With a factory, nested children are built by it as well. Without one, each child is
			// plain, is added to this definition before it is configured, and has no factory for
			// its own children.
			if (factory != null) {
				factory.createWidgetDefinition(this, childElement);
			} else {
				new WidgetDefinition(this, null).configure(childElement);
			}
		}
		Object javaProperties = ElementTools.toJavaDeep(element.element(ATTR_PROPERTIES));
		// Properties are replaced only when the element holds a map; otherwise they are left as
		// they are.
		if (javaProperties instanceof Map) {
			setProperties((Map<String, ?>) javaProperties);
		}
		// Members of "callbacks" are applied first, so an "on-" member for the same event replaces
		// them.
		configureCallbacks(element.element(ATTR_CALLBACKS), ""); //$NON-NLS-1$
		configureCallbacks(element, PREFIX_CALLBACK);
	}

	/**
	 * Sets a callback for each member of <code>element</code> whose name starts with
	 * <code>prefix</code>.
	 */
	protected void configureCallbacks(IElement element, String prefix) {
		if (element == null) {
			return;
		}
		for (Iterator<String> it = element.attributeNames(); it.hasNext();) {
			String name = it.next();
			// The name must be longer than the prefix, so a bare "on-" is ignored; with the empty
			// prefix, every non-empty name counts.
			if (name.startsWith(prefix) && (name.length() > prefix.length())) {
				setCallback(name.substring(prefix.length()), ActionSpec.build(element.attributeValue(name, null)));
			}
		}
		// a list of actions gives one element per action
		Map<String, List<ActionSpec>> actions = new LinkedHashMap<>();
		// Elements are applied after attributes, so for the same event the element form wins.
		for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
			IElement actionElement = it.next();
			String name = actionElement.getName();
			if (name.startsWith(prefix) && (name.length() > prefix.length())) {
				actions.computeIfAbsent(name.substring(prefix.length()), key -> new ArrayList<>())
						.add(ActionSpec.build(actionElement));
			}
		}
		for (Map.Entry<String, List<ActionSpec>> entry : actions.entrySet()) {
			List<ActionSpec> list = entry.getValue();
			// One element gives its action directly; several elements with the same name become
			// one block, in document order.
			setCallback(entry.getKey(), list.size() == 1 ? list.get(0) : ActionSpec.build(list));
		}
	}

	/**
	 * A copy of this definition and its children that shares no changeable state with it; the
	 * copy has no parent.
	 */
	@Override
	public WidgetDefinition copyDeep() {
		// The copy is made without a parent, so it is not attached anywhere.
		WidgetDefinition result = new WidgetDefinition();
		// The action and the factory are shared, not copied.
		result.action = action;
		result.factory = factory;
		result.id = id;
		result.type = type;
		result.parentName = parentName;
		result.registerName = registerName;
		result.label = label == null ? null : label.copyDeep();
		result.icon = icon == null ? null : icon.copyDeep();
		// The raw tip and description are shared, so an IMessage is not copied.
		result.tipRaw = tipRaw;
		result.descriptionRaw = descriptionRaw;
		result.styles.addAll(styles);
		result.properties = LangTools.copyDeep(properties);
		for (Map.Entry<String, IMethodHandler> entry : getCallbacks().entrySet()) {
			result.callbacks.put(entry.getKey(), LangTools.copyDeep(entry.getValue()));
		}
		result.setComposite(isComposite());
		copyDeep(result);
		return result;
	}

	/**
	 * Removes this definition from its parent.
	 */
	@Override
	public void dispose() {
		if (parent != null) {
			parent.removeWidgetDefinition(this);
		}
	}

	public IAction getAction() {
		return action;
	}

	@Override
	public IMethodHandler getCallback(String name) {
		// Uses the same lock as setCallback.
		synchronized (callbacks) {
			return callbacks.get(name);
		}
	}

	@Override
	public Map<String, IMethodHandler> getCallbacks() {
		// Returns the live map, not a copy; changes show through.
		return callbacks;
	}

	@Override
	public String getDescription() {
		// The fallback applies only while no description is set; an empty string does not fall
		// back.
		if ((descriptionRaw == null) && (action != null)) {
			return action.getDescription();
		}
		return toText(descriptionRaw);
	}

	/**
	 * @return The description as set, a string or an {@link IMessage}
	 */
	public Object getDescriptionRaw() {
		return descriptionRaw;
	}

	public StandardWidgetDefinitionFactory getFactory() {
		return factory;
	}

	public IconDefinition getIcon() {
		return icon;
	}

	@Override
	public String getIconName() {
		if ((icon == null) && (action != null)) {
			return action.getIconName();
		}
		// An icon with a null descriptor gives null and does not fall back to the action.
		return icon == null ? null : icon.getDescriptor();
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		if ((label == null) && (action != null)) {
			return action.getLabel();
		}
		return label == null ? null : label.getMessageString();
	}

	public StyledTextDefinition getLabelDefinition() {
		return label;
	}

	@Override
	public IWidgetDefinition getParent() {
		return parent;
	}

	/**
	 * @return The register name or id of the definition this one belongs to in a flat list
	 */
	public String getParentName() {
		return parentName;
	}

	/**
	 * @return The properties (values) of this definition; never null
	 */
	public IArgs getProperties() {
		return properties;
	}

	@Override
	public String getRegisterName() {
		return registerName;
	}

	@Override
	public String getTip() {
		if ((tipRaw == null) && (action != null)) {
			return action.getTip();
		}
		return toText(tipRaw);
	}

	/**
	 * @return The tip as set, a string or an {@link IMessage}
	 */
	public Object getTipRaw() {
		return tipRaw;
	}

	@Override
	public String getType() {
		return type;
	}

	/**
	 * The property <code>name</code>; a value that is a method handler is evaluated by the widget
	 * items for each access.
	 */
	@Override
	public Object getValue(String name) {
		synchronized (this) {
			return properties.get(name);
		}
	}

	@Override
	public boolean isStyle(String tag) {
		return styles.contains(tag);
	}

	private void linkChild(IWidgetDefinition child) {
		if ((child instanceof WidgetDefinition) && (((WidgetDefinition) child).parent == null)) {
			((WidgetDefinition) child).parent = this;
		}
	}

	@Override
	protected boolean matchesChild(IWidgetDefinition child, String childId) {
		// A path segment matches either the id or the register name; childId must not be null.
		return childId.equals(child.getId()) || childId.equals(child.getRegisterName());
	}

	/**
	 * Writes the members read by {@link #configure(IElement)}; callbacks that can't be written
	 * (no {@link IElementSerializable}) are left out.
	 */
	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		putAttribute(element, ATTR_ID, id);
		putAttribute(element, ATTR_TYPE, type);
		putAttribute(element, ATTR_PARENT_NAME, parentName);
		putAttribute(element, ATTR_REGISTER_NAME, registerName);
		// The label is written as an element only when it has css. Otherwise the resolved text is
		// written, which may come from the action, so reading it back makes it the definition's
		// own label.
		if ((label != null) && !StringTools.isEmpty(label.getCss())) {
			label.serialize(element.newElement(ATTR_LABEL));
		} else {
			putAttribute(element, ATTR_LABEL, getLabel());
		}
		// The written tip and description are resolved text, including any fallback to the action.
		putAttribute(element, ATTR_TIP, getTip());
		putAttribute(element, ATTR_DESCRIPTION, getDescription());
		if ((icon != null) && !StringTools.isEmpty(icon.getCss())) {
			icon.serialize(element.newElement(ATTR_ICON));
		} else {
			putAttribute(element, ATTR_ICON, getIconName());
		}
		if (!styles.isEmpty()) {
			// Joined with "; " so that addStyle splits them back into the same tags.
			element.setAttributeValue(ATTR_STYLE, String.join("; ", styles)); //$NON-NLS-1$
		}
		for (IWidgetDefinition child : getWidgetDefinitions()) {
			// Children that cannot be written are dropped.
			if (child instanceof IElementSerializable) {
				((IElementSerializable) child).serialize(element.newElement(ATTR_CHILDREN));
			}
		}
		if (properties.size() > 0) {
			ElementTools.putObject(element, ATTR_PROPERTIES, properties);
		}
		IElement callbacksElement = null;
		for (Map.Entry<String, IMethodHandler> entry : getCallbacks().entrySet()) {
			if (entry.getValue() instanceof IElementSerializable) {
				// The element is created only when there is a callback to write, so no empty
				// "callbacks" element appears. Each callback is written under its event name,
				// which configureCallbacks reads back with the empty prefix.
				if (callbacksElement == null) {
					callbacksElement = element.newElement(ATTR_CALLBACKS);
				}
				((IElementSerializable) entry.getValue()).serialize(callbacksElement.newElement(entry.getKey()));
			}
		}
	}

	private void putAttribute(IElement element, String name, String value) {
		if (value != null) {
			element.setAttributeValue(name, value);
		}
	}

	/**
	 * Sets the callback for the event <code>name</code> (null removes it).
	 */
	@Override
	public void setCallback(String name, IMethodHandler callback) {
		synchronized (callbacks) {
			if (callback == null) {
				callbacks.remove(name);
			} else {
				callbacks.put(name, callback);
			}
		}
	}

	/**
	 * Sets the callback for the event <code>name</code>: a method handler as it is, anything else
	 * as the definition of an {@link ActionSpec} (null removes it).
	 */
	public void setCallback(String name, Object callback) {
		if ((callback == null) || (callback instanceof IMethodHandler)) {
			setCallback(name, (IMethodHandler) callback);
		} else {
			setCallback(name, ActionSpec.build(callback));
		}
	}

	/**
	 * Replaces the callbacks (see {@link #setCallback(String, Object)}).
	 */
	public void setCallbacks(Map<String, ?> callbacks) {
		synchronized (this.callbacks) {
			this.callbacks.clear();
		}
		if (callbacks != null) {
			for (Map.Entry<String, ?> entry : callbacks.entrySet()) {
				// The cast selects the Object overload, so values that are not method handlers
				// become ActionSpecs.
				setCallback(entry.getKey(), (Object) entry.getValue());
			}
		}
	}

	/**
	 * Children that are {@link WidgetDefinition} instances without parent get this one as their
	 * parent.
	 */
	@Override
	public void setChildren(List<IWidgetDefinition> children) {
		super.setChildren(children);
		if (children != null) {
			children.forEach(this::linkChild);
		}
	}

	public void setDescription(String description) {
		this.descriptionRaw = description;
	}

	/**
	 * Sets the factory for the children read by {@link #configure(IElement)}.
	 */
	public void setFactory(StandardWidgetDefinitionFactory factory) {
		this.factory = factory;
	}

	public void setIcon(IconDefinition icon) {
		this.icon = icon;
	}

	/**
	 * Sets the icon <code>iconName</code> (null for none).
	 */
	public void setIconName(String iconName) {
		this.icon = iconName == null ? null : IconDefinition.create(iconName);
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Sets the label text (null for none).
	 */
	public void setLabel(String label) {
		setLabelRaw(label);
	}

	/**
	 * Sets the label: a {@link StyledTextDefinition}, else a string or an {@link IMessage} as its
	 * message (null for none).
	 */
	public void setLabelRaw(Object label) {
		if ((label == null) || (label instanceof StyledTextDefinition)) {
			// A StyledTextDefinition is stored as it is, not copied.
			this.label = (StyledTextDefinition) label;
		} else {
			StyledTextDefinition text = new StyledTextDefinition();
			text.setMessage(label);
			this.label = text;
		}
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	/**
	 * Replaces the properties by those in <code>properties</code> (maps become args).
	 */
	public void setProperties(Map<String, ?> properties) {
		// The conversion runs outside the lock; only the swap is guarded.
		IArgs result = properties == null ? Args.create() : ArgTools.toArgs(properties);
		synchronized (this) {
			this.properties = result;
		}
	}

	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}

	public void setTip(String tip) {
		this.tipRaw = tip;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Sets the property <code>name</code> (null removes it); a value that is a method handler is
	 * evaluated by the widget items for each access.
	 */
	@Override
	public Object setValue(String name, Object value) {
		synchronized (this) {
			Object old = properties.get(name);
			if (value == null) {
				// Null is not stored: it undefines the property. The previous value is returned.
				properties.undefine(name);
			} else {
				properties.put(name, value);
			}
			return old;
		}
	}

	@Override
	public String toString() {
		// Gives "widget null" when neither a register name nor an id is set.
		return "widget " + (registerName != null ? registerName : id); //$NON-NLS-1$
	}
}

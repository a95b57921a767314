package de.obvara.tools.tree;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.text.Format;

import de.obvara.tools.yalf.api.Level;

/**
 * A leaf that shows one bean property of an object, as "label: value".
 */
public class PropertyNode extends CommonNode<Object> {

	/**
	 * The readable property <code>name</code> of <code>clazz</code>, or null.
	 */
	static PropertyDescriptor findProperty(Class<?> clazz, String name) {
		// A failed introspection is logged at debug level and treated like a missing property, so
		// the node shows an empty value instead of failing.
		try {
			for (PropertyDescriptor descriptor : Introspector.getBeanInfo(clazz)
					.getPropertyDescriptors()) {
				if (descriptor.getName().equals(name)) {
					return descriptor;
				}
			}
		} catch (IntrospectionException e) {
			PACKAGE.Log.log(Level.DEBUG, "no bean info for " + clazz.getName(), e); //$NON-NLS-1$
		}
		return null;
	}

	private Format propertyFormat;

	private final String propertyLabel;

	private final String propertyName;

	private final boolean readOnly;

	/**
	 * A node below <code>parent</code> for the property <code>propertyName</code> of
	 * <code>object</code>, shown with <code>label</code>.
	 */
	public PropertyNode(CommonNode parent, Object object, String label, String propertyName,
			boolean readOnly) {
		super(parent, object);
		this.propertyLabel = label;
		this.propertyName = propertyName;
		this.readOnly = readOnly;
	}

	@Override
	protected String basicGetIconName() {
		return "icons/property"; //$NON-NLS-1$
	}

	@Override
	protected String basicGetLabel() {
		return propertyLabel + ": " + getPropertyString(); //$NON-NLS-1$
	}

	/**
	 * The format of the value, or null for its string form.
	 */
	public Format getPropertyFormat() {
		return propertyFormat;
	}

	/**
	 * The label of the property (without value).
	 */
	public String getPropertyLabel() {
		return propertyLabel;
	}

	/**
	 * The name of the bean property shown.
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * The value shown, formatted; empty for null.
	 */
	public String getPropertyString() {
		Object value;
		try {
			// The getter's failures arrive wrapped in IllegalStateException, so a failing getter
			// shows "?" and never breaks the label.
			value = getPropertyValue();
		} catch (RuntimeException e) {
			PACKAGE.Log.log(Level.DEBUG, "property " + propertyName + " not readable", e); //$NON-NLS-1$ //$NON-NLS-2$
			return "?"; //$NON-NLS-1$
		}
		// A null value shows as empty, unlike "?", which marks a property that could not be read.
		if (value == null) {
			return ""; //$NON-NLS-1$
		}
		if (propertyFormat != null) {
			try {
				// Format throws IllegalArgumentException for a value of a type it cannot handle,
				// such as a number format given a String.
				return propertyFormat.format(value);
			} catch (IllegalArgumentException e) {
				// not formattable, fall back to the string form
			}
		}
		return String.valueOf(value);
	}

	/**
	 * The current value of the property of the object (its getter), null if there is none.
	 */
	public Object getPropertyValue() {
		Object object = getObject();
		if (object == null) {
			return null;
		}
		// Looked up on each read by the runtime class, so properties of subclasses are found too.
		PropertyDescriptor descriptor = findProperty(object.getClass(), propertyName);
		// A missing or write-only property reads as null and is shown empty.
		if (descriptor == null || descriptor.getReadMethod() == null) {
			return null;
		}
		Method getter = descriptor.getReadMethod();
		try {
			getter.setAccessible(true);
			return getter.invoke(object);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IllegalStateException("cannot read " + propertyName, e); //$NON-NLS-1$
		}
	}

	/**
	 * True if the property is shown only, not edited.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Sets the format of the value, null for its string form.
	 */
	public void setPropertyFormat(Format propertyFormat) {
		this.propertyFormat = propertyFormat;
	}
}

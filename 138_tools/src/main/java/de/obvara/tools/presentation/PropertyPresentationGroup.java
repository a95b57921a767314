package de.obvara.tools.presentation;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of {@link PropertyPresentation} rows that describe an
 * object, with a label for the whole group.
 */
public class PropertyPresentationGroup implements IPresentationSupport {

	private final String label;

	private final Object object;

	/**
	 * Rows are kept in the order added; field labels may repeat.
	 */
	private final List<PropertyPresentation> properties = new ArrayList<>();

	/**
	 * Create a group.
	 * 
	 * @param object
	 *            the object described
	 * @param label
	 *            the label of the group
	 */
	public PropertyPresentationGroup(Object object, String label) {
		super();
		this.object = object;
		this.label = label;
	}

	/**
	 * Add a row.
	 * 
	 * @param propertyLabel
	 *            the label of the field
	 * @param value
	 *            the value
	 * @return the new row
	 */
	public PropertyPresentation addProperty(String propertyLabel, Object value) {
		return addProperty(new PropertyPresentation(propertyLabel, value));
	}

	/**
	 * Add a row with a value formatted by <code>format</code>.
	 * 
	 * @param propertyLabel
	 *            the label of the field
	 * @param value
	 *            the value
	 * @param format
	 *            the format for the value
	 * @return the new row
	 */
	public PropertyPresentation addProperty(String propertyLabel, Object value,
			Format format) {
		return addProperty(new PropertyPresentation(propertyLabel, value,
				format));
	}

	private PropertyPresentation addProperty(PropertyPresentation property) {
		properties.add(property);
		return property;
	}

	@Override
	public String getDescription() {
		// The group has only a label; description, tip and icon are always null.
		return null;
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * The object described.
	 * 
	 * @return the object
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * The unmodifiable list of rows.
	 * 
	 * @return the rows
	 */
	public List<PropertyPresentation> getProperties() {
		// A read-only view: it shows rows added later, but does not allow adding or removing.
		return Collections.unmodifiableList(properties);
	}

	/**
	 * The row at <code>index</code>.
	 * 
	 * @param index
	 *            the row index
	 * @return the row
	 */
	public PropertyPresentation getProperty(int index) {
		// Throws IndexOutOfBoundsException unless 0 <= index < size().
		return properties.get(index);
	}

	@Override
	public String getTip() {
		return null;
	}

	/**
	 * The number of rows.
	 * 
	 * @return the number of rows
	 */
	public int size() {
		return properties.size();
	}
}

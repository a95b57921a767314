package de.obvara.tools.presentation;

import java.text.Format;

/**
 * One row of a {@link PropertyPresentationGroup}: a named field with its value.
 */
public class PropertyPresentation implements IPresentationSupport {

	/**
	 * A fixed text.
	 */
	private static final class Text implements IPresentationSupport {
		private final String label;

		Text(String label) {
			this.label = label;
		}

		@Override
		public String getDescription() {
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

		@Override
		public String getTip() {
			return null;
		}

		@Override
		public String toString() {
			// Gives "null" for a null label.
			return String.valueOf(label);
		}
	}

	private final Text fieldPresentation;

	private final Text valuePresentation;

	/**
	 * A property shown with the string form of its value.
	 */
	public PropertyPresentation(String label, Object value) {
		this(label, value, null);
	}

	/**
	 * A property shown with the value formatted by <code>format</code>; with a
	 * <code>null</code> format the label of the value is used (its string
	 * form, or "" for <code>null</code>).
	 */
	public PropertyPresentation(String label, Object value, Format format) {
		super();
		this.fieldPresentation = new Text(label);
		// The value text is computed once here; later changes to the value object do not show.
		this.valuePresentation = new Text(createValueLabel(value, format));
	}

	protected String createValueLabel(Object pValue, Format pFormat) {
		// The format is applied only to non-null values; null gives "" with or without a format. A
		// value the Format cannot handle makes it throw IllegalArgumentException from the
		// constructor.
		if (pFormat != null && pValue != null) {
			return pFormat.format(pValue);
		}
		if (pValue == null) {
			return ""; //$NON-NLS-1$
		}
		if (pValue instanceof IPresentationSupport) {
			String result = ((IPresentationSupport) pValue).getLabel();
			if (result != null) {
				return result;
			}
		}
		return String.valueOf(pValue);
	}

	@Override
	public String getDescription() {
		// Description and tip both show the value text.
		return valuePresentation.getLabel();
	}

	/**
	 * The presentation of the field (its label).
	 * 
	 * @return the field presentation
	 */
	public IPresentationSupport getFieldPresentation() {
		return fieldPresentation;
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getLabel() {
		return fieldPresentation.getLabel();
	}

	@Override
	public String getTip() {
		return valuePresentation.getLabel();
	}

	/**
	 * The presentation of the value; its label is the formatted value.
	 * 
	 * @return the value presentation
	 */
	public IPresentationSupport getValuePresentation() {
		return valuePresentation;
	}

	@Override
	public String toString() {
		// Example: label "Size" with value 12 gives "Size: 12".
		return getLabel() + ": " + valuePresentation.getLabel(); //$NON-NLS-1$
	}
}

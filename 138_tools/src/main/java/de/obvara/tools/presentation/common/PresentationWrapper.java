package de.obvara.tools.presentation.common;

import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Presents an object with texts that may be changed: a text set here wins,
 * then the text the object offers itself (if it is an
 * {@link IPresentationSupport}), then the default set here.
 */
public class PresentationWrapper implements IPresentationSupport {

	/**
	 * A wrapper for <code>object</code>.
	 */
	public static PresentationWrapper create(Object object) {
		// No default label, so getLabel and toString depend on the object or a label set later.
		return new PresentationWrapper(object, null);
	}

	private String defaultDescription;

	private String defaultLabel;

	private String description;

	private String iconName;

	private String label;

	private Object object;

	private String tip;

	/**
	 * Create a wrapper.
	 * 
	 * @param object
	 *            the object presented
	 * @param defaultLabel
	 *            the label used when there is no other, may be
	 *            <code>null</code>
	 */
	public PresentationWrapper(Object object, String defaultLabel) {
		super();
		this.object = object;
		this.defaultLabel = defaultLabel;
	}

	@Override
	public String getDescription() {
		// Order: the text set here, then the object's own non-null text, then the default
		// description, which is separate from the default label.
		if (description != null) {
			return description;
		}
		if (object instanceof IPresentationSupport) {
			String result = ((IPresentationSupport) object).getDescription();
			if (result != null) {
				return result;
			}
		}
		return defaultDescription;
	}

	@Override
	public String getIconName() {
		// Icon and tip have no default: a null from the object stays null.
		if (iconName != null) {
			return iconName;
		}
		if (object instanceof IPresentationSupport) {
			return ((IPresentationSupport) object).getIconName();
		}
		return null;
	}

	@Override
	public String getLabel() {
		if (label != null) {
			return label;
		}
		if (object instanceof IPresentationSupport) {
			String result = ((IPresentationSupport) object).getLabel();
			if (result != null) {
				return result;
			}
		}
		return defaultLabel;
	}

	public Object getObject() {
		return object;
	}

	@Override
	public String getTip() {
		if (tip != null) {
			return tip;
		}
		if (object instanceof IPresentationSupport) {
			return ((IPresentationSupport) object).getTip();
		}
		return null;
	}

	public void setDefaultDescription(String defaultDescription) {
		this.defaultDescription = defaultDescription;
	}

	public void setDefaultLabel(String defaultLabel) {
		this.defaultLabel = defaultLabel;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setObject(Object object) {
		// The texts set here stay when the object is replaced.
		this.object = object;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public String toString() {
		String result = getLabel();
		// Falls back to the object's string form, "null" for a null object.
		return result == null ? String.valueOf(object) : result;
	}
}

package de.obvara.tools.presentation;

/**
 * Presents any object: the texts the object offers itself (if it is an
 * {@link IPresentationSupport}) come first, the default label given here is
 * used where the object has none.
 */
public class PresentationAdapter implements IPresentationSupport {

	/**
	 * An adapter for <code>object</code> with its string form as default label.
	 * 
	 * @param object
	 *            the object presented
	 * @return the adapter
	 */
	public static PresentationAdapter create(Object object) {
		// A null object also gets a null default label, so its label and description are null.
		return new PresentationAdapter(object, object == null ? null
				: String.valueOf(object));
	}

	/**
	 * An adapter for <code>object</code>.
	 * 
	 * @param object
	 *            the object presented
	 * @param defaultLabel
	 *            the label (and description) to use when the object has none
	 * @return the adapter
	 */
	public static PresentationAdapter create(Object object, String defaultLabel) {
		return new PresentationAdapter(object, defaultLabel);
	}

	private final String defaultLabel;

	private final Object object;

	public PresentationAdapter(Object object, String defaultLabel) {
		super();
		this.object = object;
		this.defaultLabel = defaultLabel;
	}

	/**
	 * Equality and the hash code depend only on the presented object, not the default label. The
	 * class check keeps a subclass instance from ever equalling a base instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Object other = ((PresentationAdapter) obj).object;
		return object == null ? other == null : object.equals(other);
	}

	protected String getDefaultLabel() {
		return defaultLabel;
	}

	@Override
	public String getDescription() {
		if (object instanceof IPresentationSupport) {
			String result = ((IPresentationSupport) object).getDescription();
			if (result != null) {
				return result;
			}
		}
		// The description falls back to the default label, not to a separate text.
		return defaultLabel;
	}

	@Override
	public String getIconName() {
		// Icon and tip have no default: null unless the object presents itself.
		if (object instanceof IPresentationSupport) {
			return ((IPresentationSupport) object).getIconName();
		}
		return null;
	}

	@Override
	public String getLabel() {
		if (object instanceof IPresentationSupport) {
			String result = ((IPresentationSupport) object).getLabel();
			if (result != null) {
				return result;
			}
		}
		return defaultLabel;
	}

	/**
	 * The object presented.
	 * 
	 * @return the object
	 */
	public Object getObject() {
		return object;
	}

	@Override
	public String getTip() {
		if (object instanceof IPresentationSupport) {
			return ((IPresentationSupport) object).getTip();
		}
		return null;
	}

	@Override
	public int hashCode() {
		return object == null ? 0 : object.hashCode();
	}

	@Override
	public String toString() {
		String label = getLabel();
		// Never null, so callers can use the result as display text directly.
		return label == null ? "" : label; //$NON-NLS-1$
	}
}

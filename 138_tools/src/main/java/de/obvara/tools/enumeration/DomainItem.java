package de.obvara.tools.enumeration;

/**
 * An item of a {@link Domain}: wraps an arbitrary object with a label.
 * 
 * @param <T>
 *            the type of the object
 */
public class DomainItem<T> extends EnumItem {

	private final T object;

	protected DomainItem(Domain<T> domain, T object) {
		// The object's string form becomes the id and, with no label set, also the label. Null
		// gives "". Objects with equal string forms share an id, and getItem finds the first.
		super(domain, object == null ? "" : String.valueOf(object)); //$NON-NLS-1$
		this.object = object;
	}

	/**
	 * The object of this item.
	 * 
	 * @return the object, may be <code>null</code>
	 */
	public T getObject() {
		return object;
	}

	@Override
	public void setLabel(String label) {
		// Access is widened to public so that domain items can be relabelled from outside.
		super.setLabel(label);
	}
}

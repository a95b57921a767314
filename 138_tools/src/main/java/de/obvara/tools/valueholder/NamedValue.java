package de.obvara.tools.valueholder;

/**
 * A plain {@link INamedValue}.
 */
public class NamedValue<T> extends ObjectHolder<T> implements INamedValue<T> {

	private final String name;

	public NamedValue(final String name, final T value) {
		super(value);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The value (the same as {@link #get()}).
	 */
	public T getValue() {
		return get();
	}

	@Override
	public String toString() {
		// Reads as name=value, for example "count=3"; a null value shows as "null" through string
		// concatenation.
		return name + "=" + get();
	}
}

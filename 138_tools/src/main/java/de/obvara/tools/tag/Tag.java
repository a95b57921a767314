package de.obvara.tools.tag;

import java.util.Objects;

import de.obvara.tools.functor.IArgs;

/**
 * A tag: a key with a string value that marks an object (a document, a factory, a page), with
 * optional meta data about the tag.
 */
public class Tag {

	private final String key;

	private final IArgs meta;

	private final String value;

	public Tag(String key, String value) {
		this(key, value, null);
	}

	/**
	 * A tag with <code>meta</code> data (may be null).
	 */
	public Tag(String key, String value, IArgs meta) {
		super();
		this.key = key;
		this.value = value;
		this.meta = meta;
	}

	/**
	 * Equal if key and value are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Tag)) {
			return false;
		}
		Tag other = (Tag) obj;
		// The meta data takes no part in equals and hashCode. Tags that differ only in meta count
		// as equal, so addTag keeps the first.
		return Objects.equals(key, other.key) && Objects.equals(value, other.value);
	}

	public String getKey() {
		return key;
	}

	/**
	 * The meta data, null if none.
	 */
	public IArgs getMeta() {
		return meta;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value);
	}

	@Override
	public String toString() {
		// A null key or value is printed as "null".
		return key + "=" + value; //$NON-NLS-1$
	}
}

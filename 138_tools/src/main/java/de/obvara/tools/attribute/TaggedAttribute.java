package de.obvara.tools.attribute;

import java.util.Objects;

/**
 * An attribute key made of another key and a tag; two tagged attributes with equal key and tag
 * are equal, so a new instance finds the value stored under an earlier one.
 */
public class TaggedAttribute {

	private final Object attribute;

	private final Object tag;

	public TaggedAttribute(final Object attribute, final Object tag) {
		this.attribute = attribute;
		this.tag = tag;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TaggedAttribute)) {
			return false;
		}
		TaggedAttribute other = (TaggedAttribute) obj;
		// Equal when key and tag are equal; either may be null. hashCode uses the same two fields,
		// so keep both in step.
		return Objects.equals(attribute, other.attribute) && Objects.equals(tag, other.tag);
	}

	public Object getAttribute() {
		return attribute;
	}

	public Object getTag() {
		return tag;
	}

	@Override
	public int hashCode() {
		return Objects.hash(attribute, tag);
	}

	@Override
	public String toString() {
		return attribute + "[" + tag + "]";
	}
}

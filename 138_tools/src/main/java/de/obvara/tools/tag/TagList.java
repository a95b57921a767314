package de.obvara.tools.tag;

import java.util.ArrayList;
import java.util.List;

/**
 * A modifiable list of tags, e.g. a snapshot of the tags of an object.
 */
public class TagList implements ITagSupport {

	private final List<Tag> tags;

	public TagList() {
		this(new ArrayList<Tag>());
	}

	/**
	 * A list of <code>tags</code> (copied).
	 */
	public TagList(List<Tag> tags) {
		super();
		// Copied, so changes through getTags do not reach the list that was passed; a null list
		// throws a NullPointerException.
		this.tags = new ArrayList<>(tags);
	}

	/**
	 * The tags, modifiable.
	 */
	@Override
	public List<Tag> getTags() {
		return tags;
	}

	@Override
	public String toString() {
		return tags.toString();
	}
}

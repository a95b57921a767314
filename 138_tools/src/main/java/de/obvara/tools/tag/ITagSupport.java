package de.obvara.tools.tag;

import java.util.List;

/**
 * An object that holds its tags itself.
 */
public interface ITagSupport {

	/**
	 * The tags of this object.
	 */
	public List<Tag> getTags();
}

/*
 * Type marker for bookmark aspects; ID is this class's fully qualified name, and construction is
 * limited to subclasses.
 */
package de.obvara.document.aspect.type.common;

import de.obvara.document.aspect.common.CommonAspectType;

/**
 * @see BookmarksAspect
 */
public class BookmarksAspectType extends CommonAspectType {

	public static final String ID = BookmarksAspectType.class.getName();

	protected BookmarksAspectType() {
		super();
	}
}

/*
 * Type marker for document rendering aspects; ID is this class's fully qualified name, and only
 * subclasses can construct it.
 */
package de.obvara.document.aspect.type.rendering;

import de.obvara.document.aspect.common.CommonAspectType;

/**
 * @see DocumentRenderingAspect
 */
public class DocumentRenderingAspectType extends CommonAspectType {

	public static final String ID = DocumentRenderingAspectType.class.getName();

	protected DocumentRenderingAspectType() {
		super();
	}
}

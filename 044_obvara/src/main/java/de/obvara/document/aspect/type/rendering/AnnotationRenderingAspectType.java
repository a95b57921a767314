/*
 * Type marker for annotation rendering aspects; ID is this class's fully qualified name, and only
 * subclasses can construct it.
 */
package de.obvara.document.aspect.type.rendering;

import de.obvara.document.aspect.common.CommonAspectType;

/**
 * @see AnnotationRenderingAspect
 */
public class AnnotationRenderingAspectType extends CommonAspectType {

	public static final String ID = AnnotationRenderingAspectType.class.getName();

	protected AnnotationRenderingAspectType() {
		super();
	}
}

package de.obvara.document.aspect.type.annotation;

import de.obvara.document.aspect.common.CommonAspectType;

/**
 * The aspect type of the {@link AnnotationsAspect}, describing the annotation
 * controls contained in a document
 */
public class AnnotationsAspectType extends CommonAspectType {

	/**
	 * The ID is the fully qualified class name.
	 */
	public static final String ID = AnnotationsAspectType.class.getName();

	protected AnnotationsAspectType() {
	}

}

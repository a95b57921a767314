package de.obvara.document.aspect.type.common;

import de.obvara.document.aspect.common.CommonAspectType;

/**
 * The type for the default aspect.
 * 
 * @see NoAspect
 */
public class NoAspectType extends CommonAspectType {

	/**
	 * Shared single instance; the protected constructor lets only subclasses or this package
	 * create more.
	 */
	public static final NoAspectType TYPE = new NoAspectType();

	protected NoAspectType() {
		super();
	}
}

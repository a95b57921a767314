/*
 * Identifies basic-property aspects by ID, this class's fully qualified name; only subclasses or
 * package code can construct it.
 */
package de.obvara.document.aspect.type.common;

import de.obvara.document.aspect.common.CommonAspectType;

/**
 * Encapsulate all basic document information.
 */
public class BasicPropertiesAspectType extends CommonAspectType {

	public static final String ID = BasicPropertiesAspectType.class.getName();

	protected BasicPropertiesAspectType() {
		super();
	}

}

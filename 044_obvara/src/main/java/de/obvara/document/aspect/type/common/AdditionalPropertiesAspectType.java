package de.obvara.document.aspect.type.common;

import de.obvara.document.aspect.common.CommonAspectType;

/**
 * The type for an aspect holding additional document properties.
 */
public class AdditionalPropertiesAspectType extends CommonAspectType {

	/**
	 * The ID is the fully qualified class name, so renaming or moving the class changes the ID.
	 */
	public static final String ID = AdditionalPropertiesAspectType.class.getName();

	protected AdditionalPropertiesAspectType() {
		super();
	}

}

/*
 * Type marker for validation aspects; ID is this class's fully qualified name.
 */
package de.obvara.document.aspect.type.validation;

import de.obvara.document.aspect.common.CommonAspectType;

public class ValidationAspectType extends CommonAspectType {

	public static final String ID = ValidationAspectType.class.getName();

	protected ValidationAspectType() {
		super();
	}

}

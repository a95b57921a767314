/*
 * Defines the three levels that the basic strategy in StateCachingStrategy checks before reusing a
 * stored state: full, none and signatureOnly, with NONE made the default in the static block.
 */
package de.obvara.security.app.validation.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

public class EnumForceValidationLevel extends EnumItem {

	/**
	 * The {@link EnumMeta} class instance for {@link EnumForceValidationLevel}.
	 */
	final static public EnumMeta META = getMeta(EnumForceValidationLevel.class);

	final static public EnumForceValidationLevel FULL = new EnumForceValidationLevel("full");
	final static public EnumForceValidationLevel NONE = new EnumForceValidationLevel("none");
	final static public EnumForceValidationLevel SIGNATURE_ONLY = new EnumForceValidationLevel("signatureOnly");

	static {
		NONE.setDefault();
	}

	public EnumForceValidationLevel(String id) {
		super(id);
	}

}

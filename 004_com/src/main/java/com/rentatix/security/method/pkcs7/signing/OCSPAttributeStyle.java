/*
 * Declares two enumeration items, CAdES and PAdES, registered through a shared EnumMeta, with
 * CAdES made the default when the class initializes.
 */
package com.rentatix.security.method.pkcs7.signing;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

public class OCSPAttributeStyle extends EnumItem {
	public final static OCSPAttributeStyle CAdES = new OCSPAttributeStyle("CAdES"); //$NON-NLS-1$

	public final static OCSPAttributeStyle PAdES = new OCSPAttributeStyle("PAdES"); //$NON-NLS-1$

	public static final EnumMeta<OCSPAttributeStyle> META = getMeta(OCSPAttributeStyle.class);
	static {
		// This runs after META is built, because Java runs static initializers in textual order.
		CAdES.setDefault();
	}

	public OCSPAttributeStyle(String name) {
		super(name);
	}
}

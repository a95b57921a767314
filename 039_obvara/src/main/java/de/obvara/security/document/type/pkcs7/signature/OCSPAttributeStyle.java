package de.obvara.security.document.type.pkcs7.signature;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Type safe enumeration that defines which attributes are used for a CAdES
 * signature including OCSP response.
 */
public class OCSPAttributeStyle extends EnumItem {

	/**
	 * The valid instances of this enumeration.
	 */
	static public final OCSPAttributeStyle CAdES = new OCSPAttributeStyle(
			"CAdES"); //$NON-NLS-1$

	static public final OCSPAttributeStyle PAdES = new OCSPAttributeStyle(
			"PAdES"); //$NON-NLS-1$

	/**
	 * The META must be created after both instances exist so that it registers them; the static
	 * block then marks CAdES as the default.
	 */
	static public final EnumMeta<OCSPAttributeStyle> META = getMeta(OCSPAttributeStyle.class);

	static {
		// default enum instance
		CAdES.setDefault();
	}

	/**
	 * Construct an enumeration instance with the given <code>pId</code> as id.
	 */
	public OCSPAttributeStyle(String pId) {
		super(pId);
	}
}

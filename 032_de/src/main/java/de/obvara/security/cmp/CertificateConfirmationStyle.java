/*
 * Defines the three confirmation styles as enumeration items, with None marked as the default.
 */
package de.obvara.security.cmp;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

public class CertificateConfirmationStyle extends EnumItem {

	static public final CertificateConfirmationStyle None = new CertificateConfirmationStyle(
			"None");

	static public final CertificateConfirmationStyle CertConfirm = new CertificateConfirmationStyle(
			"CertConfirm");

	static public final CertificateConfirmationStyle PKIConfirm = new CertificateConfirmationStyle(
			"PKIConfirm");

	/**
	 * Declared after the three items, so all of them are constructed by the time getMeta is called
	 * during class initialization.
	 */
	static public final EnumMeta<CertificateConfirmationStyle> META = getMeta(CertificateConfirmationStyle.class);

	static {
		None.setDefault();
	}

	public CertificateConfirmationStyle(String id) {
		super(id);
	}

}

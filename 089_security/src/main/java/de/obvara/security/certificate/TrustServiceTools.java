package de.obvara.security.certificate;

import de.obvara.tools.attribute.Attribute;

/**
 * tools to associate certificates with trust services (service chains)
 * 
 */
public class TrustServiceTools {

	/**
	 * Uses the same key "trustBase" as TrustBaseTools.ATTR_TRUSTBASE, so both tools read and write
	 * the same certificate attribute slot.
	 */
	private static final Attribute ATTR_TRUSTSERVICE = new Attribute(
			"trustBase"); //$NON-NLS-1$

	/**
	 * Returns null when no trust service was set; the cast fails if a trust base object occupies
	 * the shared slot.
	 */
	public static ITrustService getTrustService(IX509Certificate certificate) {
		ITrustService trustService = (ITrustService) certificate
				.getAttribute(ATTR_TRUSTSERVICE);
		return trustService;
	}

	public static void setTrustService(IX509Certificate certificate,
			ITrustService trustService) {
		certificate.setAttribute(ATTR_TRUSTSERVICE, trustService);
	}

}

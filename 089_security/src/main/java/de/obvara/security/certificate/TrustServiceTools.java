package de.obvara.security.certificate;

import de.obvara.tools.attribute.Attribute;

/**
 * tools to associate certificates with trust services (service chains)
 * 
 */
public class TrustServiceTools {

	/**
	 * Uses its own key "trustService", separate from TrustBaseTools.ATTR_TRUSTBASE, so each tool
	 * reads and writes its own certificate attribute slot.
	 */
	private static final Attribute ATTR_TRUSTSERVICE = new Attribute(
			"trustService"); //$NON-NLS-1$

	/**
	 * Returns null when no trust service was set.
	 */
	public static ITrustService getTrustService(IX509Certificate certificate) {
		return (ITrustService) certificate
				.getAttribute(ATTR_TRUSTSERVICE);
	}

	public static void setTrustService(IX509Certificate certificate,
			ITrustService trustService) {
		certificate.setAttribute(ATTR_TRUSTSERVICE, trustService);
	}

}

package de.obvara.security.standard.validation.commonpki;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The certificates of a path whose revocation state is checked by OCSP.
 */
public class OCSPDepth extends EnumItem {

	/**
	 * All certificates of the path.
	 */
	public static final OCSPDepth FULL = new OCSPDepth("full", 0); //$NON-NLS-1$

	/**
	 * The end entity certificate and its issuer.
	 */
	public static final OCSPDepth EE_CHAIN = new OCSPDepth("eeChain", 1); //$NON-NLS-1$

	/**
	 * The end entity certificate only.
	 */
	public static final OCSPDepth EE_ONLY = new OCSPDepth("eeOnly", 2); //$NON-NLS-1$

	static {
		// FULL is marked as this enumeration's default item, so every certificate of the path is
		// checked when no depth is chosen.
		FULL.setDefault();
	}

	/**
	 * Static initializers run in source order, so this runs after the three items exist and FULL
	 * is the default.
	 */
	public static final EnumMeta<OCSPDepth> META = getMeta(OCSPDepth.class);

	protected OCSPDepth(String id, int weight) {
		super(id, weight);
	}

}

package de.obvara.security.signature;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Constants for the different depths of revocation information nodes to look
 * for.
 * 
 * 
 */
public class RevocationInfoDepth extends EnumItem {

	/**
	 * No revocation information at all, always validates green.
	 */
	public static final RevocationInfoDepth NONE = new RevocationInfoDepth(
			"none", 0); //$NON-NLS-1$

	/**
	 * Revocation information for the signer only. May suffice in all
	 * Circumstances.
	 */
	public static final RevocationInfoDepth SIGNER = new RevocationInfoDepth(
			"signer", 1); //$NON-NLS-1$

	/**
	 * Revocation information at all levels, may cause fail for self signed root
	 * with conventional settings, and at least requires all revocation
	 * responders to be trusted.
	 */
	public static final RevocationInfoDepth ALL = new RevocationInfoDepth(
			"all", 99); //$NON-NLS-1$

	static {
		// NONE becomes the default, so by default no revocation information is checked.
		NONE.setDefault();
	}

	public static final EnumMeta<RevocationInfoDepth> META = getMeta(RevocationInfoDepth.class);

	protected RevocationInfoDepth(String id, int depth) {
		super(id, depth);
	}

	/**
	 * The value is the weight given at construction: 0 for NONE, 1 for SIGNER and 99 for ALL, so
	 * larger values mean deeper checking.
	 */
	public int getValue() {
		return getWeight();
	}
}

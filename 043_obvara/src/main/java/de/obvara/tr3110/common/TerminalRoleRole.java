package de.obvara.tr3110.common;

/**
 * The role field in the TerminalRole indicates the same roles as it is indicated (in terms of the
 * notation of [RFC3280]) by the parentheses in the X.509v3 basic constraints extension (D.5) of the
 * corresponding digital certificates.
 */
public enum TerminalRoleRole {
	/**
	 * Declaration order fixes ordinal values, so reordering changes ordinal-based behaviour.
	 */
	CVCA,
	DV_DOMESTIC,
	DV_FOREIGN,
	BASIC;

}

package de.obvara.tr3110.common;

public enum TerminalRole {
	/**
	 * The Inspection System (read access to ePass)
	 */
	INSPECTION_SYSTEM(CommonOid.ROLE_IS),
	/**
	 * The Authentication Terminal (read access to eID and usage of pseudonym signature function
	 * (optional))
	 */
	AUTHENTICATION_TERMINAL(CommonOid.ROLE_AT),
	/**
	 * The Signature Terminal (read access to eSign and usage of eSign signature function)
	 */
	SIGNATURE_TERMINAL(CommonOid.ROLE_ST),
	/**
	 * UNKNOWN carries no OID, so getOid returns null for it.
	 */
	UNKNOWN(null);

	private final String oid;

	private TerminalRole(String oid) {
		this.oid = oid;
	}

	/**
	 * @return the role oid
	 */
	public String getOid() {
		return oid;
	}
}

package de.obvara.security.signature;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Constants for the different types of revocation information to check.
 * 
 * 
 */
public class RevocationInfoType extends EnumItem {

	/**
	 * OCSP only.
	 */
	public static final RevocationInfoType OCSP = new RevocationInfoType(
			"ocsp", true, false); //$NON-NLS-1$

	/**
	 * CRL only.
	 */
	public static final RevocationInfoType CRL = new RevocationInfoType("crl", //$NON-NLS-1$
			false, true);

	/**
	 * Both OSCP and CRL.
	 */
	public static final RevocationInfoType ANY = new RevocationInfoType("any", //$NON-NLS-1$
			true, true);

	static {
		// ANY is the default, so both OCSP and CRL are accepted unless configured otherwise.
		ANY.setDefault();
	}

	public static final EnumMeta<RevocationInfoType> META = getMeta(RevocationInfoType.class);

	/**
	 * The two flags say which revocation sources may be used; ANY sets both.
	 */
	protected RevocationInfoType(String id, boolean ocsp, boolean crl) {
		super(id);
		this.ocsp = ocsp;
		this.crl = crl;
	}

	private final boolean ocsp;

	private final boolean crl;

	public boolean isCrl() {
		return crl;
	}

	public boolean isOcsp() {
		return ocsp;
	}
}

package de.obvara.security.signme.common;

/**
 * The formats sign-me returns signatures in. The basic formats return a plain CMS of which only
 * the signature value (and a signature timestamp) is taken; the "_T" formats carry a signature
 * timestamp.
 */
public enum SignMeSignatureFormat {

	/**
	 * The code, not name(), is the middle part of the signature type; they differ for the three
	 * CADES formats, e.g. CADES has the code "CADES_B".
	 */
	CMS_BASIC("CMS_BASIC", true), //$NON-NLS-1$
	CMS_BASIC_T("CMS_BASIC_T", true), //$NON-NLS-1$
	CADES("CADES_B", false), //$NON-NLS-1$
	CADES_T("CADES_T", false), //$NON-NLS-1$
	CADES4PADES("CADES4PADES_B", false), //$NON-NLS-1$
	CADES4PADES_T("CADES4PADES_T", false); //$NON-NLS-1$

	private final String code;

	private final boolean basic;

	private SignMeSignatureFormat(String code, boolean basic) {
		this.code = code;
		this.basic = basic;
	}

	/**
	 * @return the format part of the sign-me signature type
	 */
	public String getCode() {
		return code;
	}

	/**
	 * True only for the two CMS formats.
	 */
	public boolean isBasic() {
		return basic;
	}
}

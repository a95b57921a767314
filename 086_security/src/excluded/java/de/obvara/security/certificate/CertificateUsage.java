package de.obvara.security.certificate;

import de.obvara.tools.message.IMessageBundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CertificateUsage {

	public static final String KEYUSAGE_CRL_SIGN = "cRLSign";

	public static final String KEYUSAGE_DATA_ENCIPHERMENT = "dataEncipherment";

	public static final String KEYUSAGE_DECIPHER_ONLY = "decipherOnly";

	public static final String KEYUSAGE_DIGITAL_SIGNATURE = "digitalSignature";

	public static final String KEYUSAGE_ENCIPHER_ONLY = "encipherOnly";

	public static final String KEYUSAGE_NON_REPUDIATION = "nonRepudiation";

	public static final String KEYUSAGE_KEY_AGREEMENT = "keyAgreement";

	public static final String KEYUSAGE_KEY_CERT_SIGN = "keyCertSign";

	public static final String KEYUSAGE_KEY_ENCIPHERMENT = "keyEncipherment";

	/**
	 * Maps key usage names and their index strings to the bit index in the X.509
	 * KeyUsage array.
	 */
	public static final Map<String, Integer> KEYUSAGE_INDICES = new HashMap<String, Integer>();

	static {
		// Bit positions follow the X.509 KeyUsage order, the same order getX509KeyUsage and the
		// boolean[] constructor use; changing one index here without the other two would make
		// lookups disagree with the stored flags.
		KEYUSAGE_INDICES.put(KEYUSAGE_DIGITAL_SIGNATURE, 0);
		KEYUSAGE_INDICES.put(KEYUSAGE_NON_REPUDIATION, 1);
		KEYUSAGE_INDICES.put(KEYUSAGE_KEY_ENCIPHERMENT, 2);
		KEYUSAGE_INDICES.put(KEYUSAGE_DATA_ENCIPHERMENT, 3);
		KEYUSAGE_INDICES.put(KEYUSAGE_KEY_AGREEMENT, 4);
		KEYUSAGE_INDICES.put(KEYUSAGE_KEY_CERT_SIGN, 5);
		KEYUSAGE_INDICES.put(KEYUSAGE_CRL_SIGN, 6);
		KEYUSAGE_INDICES.put(KEYUSAGE_ENCIPHER_ONLY, 7);
		KEYUSAGE_INDICES.put(KEYUSAGE_DECIPHER_ONLY, 8);
		// Numeric keys let callers pass an index as a string, so "5" and "keyCertSign" both
		// resolve to 5.
		KEYUSAGE_INDICES.put("0", 0);
		KEYUSAGE_INDICES.put("1", 1);
		KEYUSAGE_INDICES.put("2", 2);
		KEYUSAGE_INDICES.put("3", 3);
		KEYUSAGE_INDICES.put("4", 4);
		KEYUSAGE_INDICES.put("5", 5);
		KEYUSAGE_INDICES.put("6", 6);
		KEYUSAGE_INDICES.put("7", 7);
		KEYUSAGE_INDICES.put("8", 8);
	}

	/**
	 * These constants are built with the four-flag constructor, so keyAgreement, keyCertSign,
	 * cRLSign, encipherOnly and decipherOnly are always false for them.
	 */
	public static final CertificateUsage AUTHENTICATION_AND_ENCRYPTION = new CertificateUsage(
			true, false, true, true);

	/**
	 * Only keyCertSign (index 5) and cRLSign (index 6) are set, which getName reports as NAME_CA.
	 */
	public static final CertificateUsage CA = new CertificateUsage(new boolean[] { false,
			false, false, false, false, true, true, false, false });

	public static final CertificateUsage ENCRYPTION = new CertificateUsage(false,
			false, true, true);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String NAME_AUTHENTICATION_AND_ENCRYPTION = "authentication_and_encryption";

	public static final String NAME_CA = "ca";

	public static final String NAME_ENCRYPTION = "encryption";

	public static final String NAME_QUALIFIED_SIGNATURE = "qualified_signature";

	public static final String NAME_SIGNATURE = "signature";

	public static final String NAME_SIGNATURE_QUALIFIED = "signature_qualified";

	public static final String NAME_SIGNATURE_WITH_NONREPUDIATION = "signature_with_nonrepudiation";

	public static final String NAME_SIGNATURE_WITHOUT_NONREPUDIATION = "signature_without_nonrepudiation";

	public static final String NAME_UNKNOWN = "unknown";

	/**
	 * Defines the qualifier required for basic qualified signature / seal usage.
	 */
	public static final String QUALIFIER_QC = "qualifiedCertificate";

	public static final CertificateUsage SIGNATURE_WITH_NONREPUDIATION = new CertificateUsage(
			true, true, false, false);

	public static final CertificateUsage SIGNATURE_WITHOUT_NONREPUDIATION = new CertificateUsage(
			true, false, false, false);

	/**
	 * Same flags as SIGNATURE_WITH_NONREPUDIATION, so equals treats the two as equal; only the
	 * qualifier tells them apart, and getName then yields NAME_QUALIFIED_SIGNATURE.
	 */
	public static final CertificateUsage SIGNATURE_QUALIFIED = new CertificateUsage(
			true, true, false, false, QUALIFIER_QC);

	public static final CertificateUsage UNKNOWN = new CertificateUsage(new boolean[] {
			false, false, false, false, false, false, false, false, false });

	/**
	 * Maps a name to one of the shared constants; any unmatched name, including null, yields
	 * UNKNOWN rather than an exception. Both qualified-signature spellings map to
	 * SIGNATURE_QUALIFIED, and "signature" means the variant without nonRepudiation.
	 */
	public static CertificateUsage createFromName(String name) {
		if (NAME_AUTHENTICATION_AND_ENCRYPTION.equals(name)) {
			return AUTHENTICATION_AND_ENCRYPTION;
		} else if (NAME_CA.equals(name)) {
			return CA;
		} else if (NAME_ENCRYPTION.equals(name)) {
			return ENCRYPTION;
		} else if (NAME_QUALIFIED_SIGNATURE.equals(name)) {
			return SIGNATURE_QUALIFIED;
		} else if (NAME_SIGNATURE_QUALIFIED.equals(name)) {
			return SIGNATURE_QUALIFIED;
		} else if (NAME_SIGNATURE.equals(name)) {
			return SIGNATURE_WITHOUT_NONREPUDIATION;
		} else if (NAME_SIGNATURE_WITH_NONREPUDIATION.equals(name)) {
			return SIGNATURE_WITH_NONREPUDIATION;
		} else if (NAME_SIGNATURE_WITHOUT_NONREPUDIATION.equals(name)) {
			return SIGNATURE_WITHOUT_NONREPUDIATION;
		}
		return UNKNOWN;
	}

	/**
	 * Merge two qualifier lists.
	 * 
	 * @param qualifiers1
	 * @param qualifiers2
	 * 
	 * @return The qualifier lists concatenated; if one of them is {@code null} the
	 *         other one is returned
	 */
	protected static String[] mergeQualifiers(String[] qualifiers1, String[] qualifiers2) {
		if (qualifiers1 == null) {
			if (qualifiers2 == null) {
				return null;
			}
			return qualifiers2;
		}
		if (qualifiers2 == null) {
			return qualifiers1;
		}
		// Neither list is null here; duplicates are kept, so merging {"a"} and {"a","b"} gives
		// {"a","a","b"}.
		String[] result = new String[qualifiers1.length + qualifiers2.length];
		System.arraycopy(qualifiers1, 0, result, 0, qualifiers1.length);
		System.arraycopy(qualifiers2, 0, result, qualifiers1.length, qualifiers2.length);
		return result;
	}

	private final boolean cRLSign;

	private final boolean dataEncipherment;

	private final boolean decipherOnly;

	private final boolean digitalSignature;

	private final boolean encipherOnly;

	private final boolean keyAgreement;

	private final boolean keyCertSign;

	private final boolean keyEncipherment;

	private final boolean nonRepudiation;

	private final String[] qualifiers;

	/**
	 * Detailed creator.
	 * 
	 * @param digitalSignature
	 * @param nonRepudiation
	 * @param keyEncipherment
	 * @param dataEncipherment
	 * @param qualifiers
	 *            may be {@code null}
	 */
	public CertificateUsage(boolean digitalSignature, boolean nonRepudiation,
			boolean keyEncipherment, boolean dataEncipherment, String... qualifiers) {
		super();
		this.digitalSignature = digitalSignature;
		this.nonRepudiation = nonRepudiation;
		this.keyEncipherment = keyEncipherment;
		this.dataEncipherment = dataEncipherment;
		// The varargs array is stored as passed, not copied; getQualifiers hands out copies so
		// callers of the getter cannot change it.
		this.qualifiers = qualifiers;
		this.keyAgreement = false;
		this.keyCertSign = false;
		this.cRLSign = false;
		this.encipherOnly = false;
		this.decipherOnly = false;
	}

	/**
	 * @param keyUsage
	 *            KeyUsage boolean array of length 9
	 * @param qualifiers
	 *            may be {@code null}
	 */
	public CertificateUsage(boolean[] keyUsage, String... qualifiers) {
		assert (keyUsage != null);
		assert (keyUsage.length >= 9);
		this.digitalSignature = keyUsage[0];
		this.nonRepudiation = keyUsage[1];
		this.keyEncipherment = keyUsage[2];
		this.dataEncipherment = keyUsage[3];
		this.keyAgreement = keyUsage[4];
		this.keyCertSign = keyUsage[5];
		this.cRLSign = keyUsage[6];
		this.encipherOnly = keyUsage[7];
		this.decipherOnly = keyUsage[8];
		this.qualifiers = qualifiers;
	}

	/**
	 * Copying constructor using an existing {@link CertificateUsage} as a template.
	 * <p>
	 * The qualifiers from the template will be merged with the additional qualifiers.
	 * 
	 * Leaving a qualifier list parameter out disables any additional qualifiers besides
	 * those on template.
	 * 
	 * @param template
	 *            The existing {@link CertificateUsage} that serves as a template.
	 * 
	 * @param qualifiers
	 *            Additional qualifiers to add. May be {@code null}.
	 */
	public CertificateUsage(CertificateUsage template, String... qualifiers) {
		super();
		this.digitalSignature = template.isX509DigitalSignature();
		this.nonRepudiation = template.isX509NonRepudiation();
		this.keyEncipherment = template.isX509KeyEncipherment();
		this.dataEncipherment = template.isX509DataEncipherment();
		this.keyAgreement = template.isX509KeyAgreement();
		this.keyCertSign = template.isX509KeyCertSign();
		this.cRLSign = template.isX509CRLSign();
		this.encipherOnly = template.isX509EncipherOnly();
		this.decipherOnly = template.isX509DecipherOnly();
		this.qualifiers = mergeQualifiers(template.getQualifiers(), qualifiers);

	}

	/**
	 * Qualifiers are ignored, so a qualified and an unqualified usage with the same flags are
	 * equal; this matches hashCode, which is built from the flags alone.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CertificateUsage)) {
			return false;
		}
		CertificateUsage other = (CertificateUsage) obj;
		return digitalSignature == other.digitalSignature
				&& nonRepudiation == other.nonRepudiation
				&& keyEncipherment == other.keyEncipherment
				&& dataEncipherment == other.dataEncipherment
				&& keyAgreement == other.keyAgreement && keyCertSign == other.keyCertSign
				&& cRLSign == other.cRLSign && encipherOnly == other.encipherOnly
				&& decipherOnly == other.decipherOnly;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getX509KeyUsage());
	}

	public String getLabel() {
		return Msg.getString("CertificateUsage." + getName()); //$NON-NLS-1$
	}

	/**
	 * @return The identifier of the certificate usage class.
	 */
	public String getName() {
		if (nonRepudiation) {
			if (hasQualifier(QUALIFIER_QC)) {
				return NAME_QUALIFIED_SIGNATURE;
			}
			return NAME_SIGNATURE_WITH_NONREPUDIATION;
		} else if (dataEncipherment && keyEncipherment) {
			if (digitalSignature) {
				return NAME_AUTHENTICATION_AND_ENCRYPTION;
			} else {
				return NAME_ENCRYPTION;
			}
		} else if (digitalSignature) {
			if (hasQualifier(QUALIFIER_QC)) {
				return NAME_QUALIFIED_SIGNATURE;
			}
			return NAME_SIGNATURE_WITHOUT_NONREPUDIATION;
		} else if (cRLSign || keyCertSign) {
			return NAME_CA;
		} else {
			return NAME_UNKNOWN;
		}
	}

	/**
	 * 
	 * @return The array of qualifiers attached to this {@link CertificateUsage}, may be
	 *         {@code null}.
	 */
	public String[] getQualifiers() {
		if (qualifiers == null) {
			return null;
		}
		return Arrays.copyOf(qualifiers, qualifiers.length);
	}

	/**
	 * @return boolean[9] KeyUsage
	 */
	public boolean[] getX509KeyUsage() {
		boolean[] result = new boolean[9];
		result[0] = digitalSignature;
		result[1] = nonRepudiation;
		result[2] = keyEncipherment;
		result[3] = dataEncipherment;
		result[4] = keyAgreement;
		result[5] = keyCertSign;
		result[6] = cRLSign;
		result[7] = encipherOnly;
		result[8] = decipherOnly;
		return result;
	}

	/**
	 * Returns true if this usage carries the specified qualifier. The comparison is
	 * case-sensitive.
	 * 
	 * @param qualifier
	 * @return
	 */
	public boolean hasQualifier(String qualifier) {
		if (qualifiers == null) {
			return false;
		}
		// compare case sensitive as otherwise qcp-n would equal QCP-N
		for (String entry : qualifiers) {
			if (entry.equals(qualifier)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if certificate is entitled for authentication.
	 * 
	 * @return
	 */
	public boolean isAuthentication() {
		// Same test as isSignatureWithoutNonRepudiation.
		return digitalSignature && !nonRepudiation;
	}

	/**
	 * Returns true if the certificate is entitled for encryption.
	 * 
	 * @return
	 */
	public boolean isEncryption() {
		return dataEncipherment || keyEncipherment;
	}

	/**
	 * Returns true if the certificate is entitled for signature.
	 * 
	 * @return
	 */
	public boolean isSignature() {
		return digitalSignature || nonRepudiation;
	}

	/**
	 * Returns true if {@link #isSignature()} == true and {@link #isAuthentication()} ==
	 * false.
	 * 
	 * @return Returns true if the certificate is marked for non repudiation
	 */
	public boolean isSignatureWithNonRepudiation() {
		return nonRepudiation;
	}

	/**
	 * Returns true if the certificate is clearly marked for signature, but not for non
	 * repudiation.
	 */
	public boolean isSignatureWithoutNonRepudiation() {
		return digitalSignature && !nonRepudiation;
	}

	/**
	 * @return the cRLSign
	 */
	public boolean isX509CRLSign() {
		return cRLSign;
	}

	/**
	 * @return the dataEncipherment
	 */
	public boolean isX509DataEncipherment() {
		return dataEncipherment;
	}

	/**
	 * @return the decipherOnly
	 */
	public boolean isX509DecipherOnly() {
		return decipherOnly;
	}

	/**
	 * @return the digitalSignature
	 */
	public boolean isX509DigitalSignature() {
		return digitalSignature;
	}

	/**
	 * @return the encipherOnly
	 */
	public boolean isX509EncipherOnly() {
		return encipherOnly;
	}

	/**
	 * @return the keyAgreement
	 */
	public boolean isX509KeyAgreement() {
		return keyAgreement;
	}

	/**
	 * @return the keyCertSign
	 */
	public boolean isX509KeyCertSign() {
		return keyCertSign;
	}

	/**
	 * @return the keyEncipherment
	 */
	public boolean isX509KeyEncipherment() {
		return keyEncipherment;
	}

	/**
	 * @return the nonRepudiation
	 */
	public boolean isX509NonRepudiation() {
		return nonRepudiation;
	}

	@Override
	public String toString() {
		// Flags are listed alphabetically, each followed by a space, so the result has a trailing
		// space, and it is empty when no flag is set.
		StringBuilder sb = new StringBuilder();
		if (cRLSign) {
			sb.append("cRLSign "); //$NON-NLS-1$
		}
		if (dataEncipherment) {
			sb.append("dataEncipherment "); //$NON-NLS-1$
		}
		if (decipherOnly) {
			sb.append("decipherOnly "); //$NON-NLS-1$
		}
		if (digitalSignature) {
			sb.append("digitalSignature "); //$NON-NLS-1$
		}
		if (encipherOnly) {
			sb.append("encipherOnly "); //$NON-NLS-1$
		}
		if (keyAgreement) {
			sb.append("keyAgreement "); //$NON-NLS-1$
		}
		if (keyCertSign) {
			sb.append("keyCertSign "); //$NON-NLS-1$
		}
		if (keyEncipherment) {
			sb.append("keyEncipherment "); //$NON-NLS-1$
		}
		if (nonRepudiation) {
			sb.append("nonRepudiation "); //$NON-NLS-1$
		}
		return sb.toString();
	}
}

package de.obvara.security.certificate;

import de.obvara.tools.message.IMessageBundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The <i>canonical</i> description of a possible certificate usage.
 * <p>
 * There are two sources of information to describe certificate usage, the
 * KeyUsage extension of a X509 certificate and QCStatement extensions (see
 * RFC 3739). An expert is needed to describe the effect of these two
 * information sources to effectively handle certificate usage.
 * 
 */
public class CertificateUsage {

	/**
	 * The usage keyword for X509 usage "The cRLSign bit is asserted when the subject
	 * public key is used for verifying a signature on certificate revocation
	 * lists (e.g., CRLs, delta CRLs, or ARLs)."
	 */
	public static final String KEYUSAGE_CRL_SIGN = "cRLSign";

	/**
	 * The usage keyword for X509 usage "When the dataEncipherment bit is asserted,
	 * the public key is used for enciphering user data other than cryptographic
	 * keys."
	 */
	public static final String KEYUSAGE_DATA_ENCIPHERMENT = "dataEncipherment";

	/**
	 * The usage keyword for X509 usage "When the decipherOnly bit is asserted and
	 * the keyAgreement bit is also set, the subject public key may be used only
	 * for deciphering data during key agreement."
	 */
	public static final String KEYUSAGE_DECIPHER_ONLY = "decipherOnly";

	/**
	 * The usage keyword for X509 usage "When the digitalSignature bit is asserted,
	 * the public key is used with a digital signature mechanism to support
	 * security services other than non-repudiation of certificates, revocation
	 * information, or data."
	 */
	public static final String KEYUSAGE_DIGITAL_SIGNATURE = "digitalSignature";

	/**
	 * The usage keyword for X509 usage "When the encipherOnly bit is asserted and the
	 * keyAgreement bit is also set, the subject public key may be used only for
	 * enciphering data during key agreement."
	 */
	public static final String KEYUSAGE_ENCIPHER_ONLY = "encipherOnly";

	/**
	 * The usage keyword for X509 usage nonRepudiation.
	 */
	public static final String KEYUSAGE_NON_REPUDIATION = "nonRepudiation";

	/**
	 * The usage keyword for X509 usage "When the keyAgreement bit is asserted, the
	 * subject public key is used for key agreement"
	 */
	public static final String KEYUSAGE_KEY_AGREEMENT = "keyAgreement";

	/**
	 * The usage keyword for X509 usage "When the keyCertSign bit is asserted, the
	 * subject public key is used for verifying signatures on certificates. This
	 * bit may only be asserted in CA certificates."
	 */
	public static final String KEYUSAGE_KEY_CERT_SIGN = "keyCertSign";

	/**
	 * The usage keyword for X509 usage "When the keyEncipherment bit is asserted, the
	 * public key is used for enciphering private or secret keys, i.e., for key
	 * transport."
	 */
	public static final String KEYUSAGE_KEY_ENCIPHERMENT = "keyEncipherment";

	/**
	 * Mapping of usage keywords and index strings to the X509 key usage bit
	 * index.
	 */
	public static final Map<String, Integer> KEYUSAGE_INDICES = new HashMap<String, Integer>();

	static {
		// The indices follow the bit order of the boolean arrays used by the constructor and by
		// getX509KeyUsage, with positions 0 to 8.
		KEYUSAGE_INDICES.put(KEYUSAGE_DIGITAL_SIGNATURE, 0);
		KEYUSAGE_INDICES.put(KEYUSAGE_NON_REPUDIATION, 1);
		KEYUSAGE_INDICES.put(KEYUSAGE_KEY_ENCIPHERMENT, 2);
		KEYUSAGE_INDICES.put(KEYUSAGE_DATA_ENCIPHERMENT, 3);
		KEYUSAGE_INDICES.put(KEYUSAGE_KEY_AGREEMENT, 4);
		KEYUSAGE_INDICES.put(KEYUSAGE_KEY_CERT_SIGN, 5);
		KEYUSAGE_INDICES.put(KEYUSAGE_CRL_SIGN, 6);
		KEYUSAGE_INDICES.put(KEYUSAGE_ENCIPHER_ONLY, 7);
		KEYUSAGE_INDICES.put(KEYUSAGE_DECIPHER_ONLY, 8);

		// Numeric strings are also accepted, so callers can name a bit by its index.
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
	 * Names that are not recognised, including null, map to UNKNOWN. Both "signature" and
	 * "signature_without_nonrepudiation" give the same usage.
	 */
	public static CertificateUsage createFromName(String name) {
		if (NAME_AUTHENTICATION_AND_ENCRYPTION.equals(name)) {
			return AUTHENTICATION_AND_ENCRYPTION;
		}
		else if (NAME_CA.equals(name)) {
			return CA;
		}
		else if (NAME_ENCRYPTION.equals(name)) {
			return ENCRYPTION;
		}
		else if (NAME_QUALIFIED_SIGNATURE.equals(name)) {
			return SIGNATURE_QUALIFIED;
		}
		else if (NAME_SIGNATURE_QUALIFIED.equals(name)) {
			return SIGNATURE_QUALIFIED;
		}
		else if (NAME_SIGNATURE.equals(name)) {
			return SIGNATURE_WITHOUT_NONREPUDIATION;
		}
		else if (NAME_SIGNATURE_WITH_NONREPUDIATION.equals(name)) {
			return SIGNATURE_WITH_NONREPUDIATION;
		}
		else if (NAME_SIGNATURE_WITHOUT_NONREPUDIATION.equals(name)) {
			return SIGNATURE_WITHOUT_NONREPUDIATION;
		}
		else {
			return UNKNOWN;
		}
	}

	/**
	 * If either array is null, the other array itself is returned, not a copy. Duplicates are
	 * kept. For example, {"a"} merged with {"a","b"} gives {"a","a","b"}.
	 */
	protected static String[] mergeQualifiers(String[] qualifiers1,
			String[] qualifiers2) {
		if (qualifiers1 == null) {
			if (qualifiers2 == null) {
				return null;
			}
			return qualifiers2;
		}
		if (qualifiers2 == null) {
			return qualifiers1;
		}
		String[] result = new String[qualifiers1.length + qualifiers2.length];
		System.arraycopy(qualifiers1, 0, result, 0, qualifiers1.length);
		System.arraycopy(qualifiers2, 0, result, qualifiers1.length,
				qualifiers2.length);
		return result;
	}

	private final boolean digitalSignature;

	private final boolean nonRepudiation;

	private final boolean keyEncipherment;

	private final boolean dataEncipherment;

	private final boolean keyAgreement;

	private final boolean keyCertSign;

	private final boolean cRLSign;

	private final boolean encipherOnly;

	private final boolean decipherOnly;

	private final String[] qualifiers;

	/**
	 * A public constructor to create usages typically seen in end user
	 * certificates.
	 * 
	 * @param digitalSignature
	 * @param nonRepudiation
	 * @param keyEncipherment
	 * @param dataEncipherment
	 */
	public CertificateUsage(boolean digitalSignature, boolean nonRepudiation,
			boolean keyEncipherment, boolean dataEncipherment,
			String... qualifiers) {
		this.digitalSignature = digitalSignature;
		this.nonRepudiation = nonRepudiation;
		this.keyEncipherment = keyEncipherment;
		this.dataEncipherment = dataEncipherment;
		// The varargs array is stored as given; when no qualifiers are passed it is empty, not
		// null.
		this.qualifiers = qualifiers;
		// The bits that are not passed in are always false for usages built here.
		keyAgreement = false;
		keyCertSign = false;
		cRLSign = false;
		encipherOnly = false;
		decipherOnly = false;
	}

	/**
	 * A constructor to create an entry from a set of X509 keyUsage boolean
	 * values
	 * 
	 * @param x509KeyUsage
	 */
	public CertificateUsage(boolean[] x509KeyUsage, String... qualifiers) {
		// The length is only checked when assertions are enabled. Otherwise an array shorter than
		// 9 throws ArrayIndexOutOfBoundsException, and entries after index 8 are ignored.
		assert (x509KeyUsage != null);
		assert (x509KeyUsage.length >= 9);
		digitalSignature = x509KeyUsage[0];
		nonRepudiation = x509KeyUsage[1];
		keyEncipherment = x509KeyUsage[2];
		dataEncipherment = x509KeyUsage[3];
		keyAgreement = x509KeyUsage[4];
		keyCertSign = x509KeyUsage[5];
		cRLSign = x509KeyUsage[6];
		encipherOnly = x509KeyUsage[7];
		decipherOnly = x509KeyUsage[8];
		this.qualifiers = qualifiers;
	}

	/**
	 * Create a new instance based on <code>template</code> with additional
	 * <code>qualifiers</code>.
	 * 
	 * @param template
	 *            The base template to create an extended usage for.
	 * @param qualifiers
	 *            The additional qualifiers.
	 */
	public CertificateUsage(CertificateUsage template, String... qualifiers) {
		digitalSignature = template.isX509DigitalSignature();
		nonRepudiation = template.isX509NonRepudiation();
		keyEncipherment = template.isX509KeyEncipherment();
		dataEncipherment = template.isX509DataEncipherment();
		keyAgreement = template.isX509KeyAgreement();
		keyCertSign = template.isX509KeyCertSign();
		cRLSign = template.isX509CRLSign();
		encipherOnly = template.isX509EncipherOnly();
		decipherOnly = template.isX509DecipherOnly();
		this.qualifiers = mergeQualifiers(template.getQualifiers(), qualifiers);
	}

	/**
	 * Qualifiers are left out of the comparison, so SIGNATURE_QUALIFIED equals
	 * SIGNATURE_WITH_NONREPUDIATION.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof CertificateUsage) {
			CertificateUsage other = (CertificateUsage) obj;
			return digitalSignature == other.digitalSignature
					&& nonRepudiation == other.nonRepudiation
					&& keyEncipherment == other.keyEncipherment
					&& dataEncipherment == other.dataEncipherment
					&& keyAgreement == other.keyAgreement
					&& keyCertSign == other.keyCertSign
					&& cRLSign == other.cRLSign
					&& encipherOnly == other.encipherOnly
					&& decipherOnly == other.decipherOnly;
		}
		return false;
	}

	/**
	 * The label should be used to display a human readable and localized
	 * representation of the usage in a UI.
	 * 
	 * @return The I18N label of the usage.
	 */
	public String getLabel() {
		// Looks up the message key "CertificateUsage." followed by the name, for example
		// "CertificateUsage.ca".
		return Msg.getString("CertificateUsage." + getName());
	}

	/**
	 * The checks run in priority order: nonRepudiation first, then the case where both
	 * encipherment bits are set, then digitalSignature, then the CA bits. A usage with
	 * nonRepudiation and keyCertSign is therefore named as a signature usage, not "ca".
	 */
	public String getName() {
		if (nonRepudiation) {
			if (hasQualifier(QUALIFIER_QC)) {
				return NAME_QUALIFIED_SIGNATURE;
			}
			return NAME_SIGNATURE_WITH_NONREPUDIATION;
		}
		// Both encipherment bits must be set; keyEncipherment alone does not lead to an encryption
		// name.
		if (dataEncipherment && keyEncipherment) {
			if (digitalSignature) {
				return NAME_AUTHENTICATION_AND_ENCRYPTION;
			}
			return NAME_ENCRYPTION;
		}
		if (digitalSignature) {
			if (hasQualifier(QUALIFIER_QC)) {
				return NAME_QUALIFIED_SIGNATURE;
			}
			return NAME_SIGNATURE_WITHOUT_NONREPUDIATION;
		}
		if (cRLSign || keyCertSign) {
			return NAME_CA;
		}
		return NAME_UNKNOWN;
	}

	public String[] getQualifiers() {
		if (qualifiers == null) {
			return null;
		}
		// Returns a copy, so callers cannot change the stored qualifiers.
		return Arrays.copyOf(qualifiers, qualifiers.length);
	}

	public boolean[] getX509KeyUsage() {
		boolean[] x509KeyUsage = new boolean[9];
		x509KeyUsage[0] = digitalSignature;
		x509KeyUsage[1] = nonRepudiation;
		x509KeyUsage[2] = keyEncipherment;
		x509KeyUsage[3] = dataEncipherment;
		x509KeyUsage[4] = keyAgreement;
		x509KeyUsage[5] = keyCertSign;
		x509KeyUsage[6] = cRLSign;
		x509KeyUsage[7] = encipherOnly;
		x509KeyUsage[8] = decipherOnly;
		return x509KeyUsage;
	}

	/**
	 * Uses the same fields as equals, so equal usages always have equal hash codes.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(digitalSignature, nonRepudiation, keyEncipherment,
				dataEncipherment,
				keyAgreement, keyCertSign, cRLSign, encipherOnly,
				decipherOnly);
	}

	/**
	 * 
	 * @param qualifier
	 * @return True - if <code>qualifier</code> is part of this usage.
	 */
	public boolean hasQualifier(String qualifier) {
		if (qualifiers == null) {
			return false;
		}
		for (String q : qualifiers) {
			// Throws NullPointerException if the array contains a null element.
			if (q.equals(qualifier)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determine whether this {@link CertificateUsage} describes an
	 * authentication usage only.
	 * 
	 * @return True - if the certificate is intended for authentication or
	 *         verification of authentication only.
	 */
	public boolean isAuthentication() {
		return digitalSignature && !nonRepudiation;
	}

	/**
	 * Determine whether this {@link CertificateUsage} describes an encryption
	 * usage.
	 * 
	 * @return True - if the certificate is intended for encryption or
	 *         decryption.
	 */
	public boolean isEncryption() {
		return dataEncipherment || keyEncipherment;
	}

	/**
	 * Determine whether this {@link CertificateUsage} describes a signature
	 * usage
	 * 
	 * @return True - if the certificate is intended for signature or signature
	 *         verification.
	 */
	public boolean isSignature() {
		return digitalSignature || nonRepudiation;
	}

	/**
	 * Check explicit for signatures that are created with non-repudiation set.
	 * 
	 * @return True - if this usage is intended for signatures WITH
	 *         non-repudiation set.
	 */
	public boolean isSignatureWithNonRepudiation() {
		return nonRepudiation;
	}

	/**
	 * Check explicit for signatures that are NOT created with non-repudiation
	 * set.
	 * 
	 * @return True - if this usage is intended for signatures WITHOUT
	 *         non-repudiation set.
	 */
	public boolean isSignatureWithoutNonRepudiation() {
		return digitalSignature && !nonRepudiation;
	}

	/**
	 * 
	 * @return The X509 usage flag.
	 * @see #KEYUSAGE_CRL_SIGN
	 */
	public boolean isX509CRLSign() {
		return cRLSign;
	}

	public boolean isX509DataEncipherment() {
		return dataEncipherment;
	}

	/**
	 * 
	 * @return The X509 usage flag.
	 * @see #KEYUSAGE_DECIPHER_ONLY
	 */
	public boolean isX509DecipherOnly() {
		return decipherOnly;
	}

	/**
	 * 
	 * @return The X509 usage flag.
	 * @see #KEYUSAGE_DIGITAL_SIGNATURE
	 */
	public boolean isX509DigitalSignature() {
		return digitalSignature;
	}

	/**
	 * 
	 * @return The X509 usage flag.
	 * @see #KEYUSAGE_ENCIPHER_ONLY
	 */
	public boolean isX509EncipherOnly() {
		return encipherOnly;
	}

	/**
	 * 
	 * @return The X509 usage flag.
	 * @see #KEYUSAGE_KEY_AGREEMENT
	 */
	public boolean isX509KeyAgreement() {
		return keyAgreement;
	}

	/**
	 * 
	 * @return The X509 usage flag.
	 * @see #KEYUSAGE_KEY_CERT_SIGN
	 */
	public boolean isX509KeyCertSign() {
		return keyCertSign;
	}

	public boolean isX509KeyEncipherment() {
		return keyEncipherment;
	}

	/**
	 * 
	 * @return The X509 usage flag.
	 * @see #KEYUSAGE_NON_REPUDIATION
	 */
	public boolean isX509NonRepudiation() {
		return nonRepudiation;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (cRLSign) {
			sb.append("cRLSign ");
		}
		if (dataEncipherment) {
			sb.append("dataEncipherment ");
		}
		if (decipherOnly) {
			sb.append("decipherOnly ");
		}
		if (digitalSignature) {
			sb.append("digitalSignature ");
		}
		if (encipherOnly) {
			sb.append("encipherOnly ");
		}
		if (keyAgreement) {
			sb.append("keyAgreement ");
		}
		if (keyCertSign) {
			sb.append("keyCertSign ");
		}
		if (keyEncipherment) {
			sb.append("keyEncipherment ");
		}
		if (nonRepudiation) {
			sb.append("nonRepudiation ");
		}
		return sb.toString();
	}

	/**
	 * These constants are built in declaration order. QUALIFIER_QC is a compile-time constant, so
	 * SIGNATURE_QUALIFIED already sees its value.
	 */
	public static final CertificateUsage AUTHENTICATION_AND_ENCRYPTION = new CertificateUsage(
			true, false, true, true);

	public static final CertificateUsage CA = new CertificateUsage(new boolean[] { false, false,
			false, false, false, true, true, false, false });

	public static final CertificateUsage ENCRYPTION = new CertificateUsage(
			false, false, true, true);

	/**
	 * This field is initialised after the usage constants, but it is only read in getLabel, not
	 * during construction.
	 */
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

	public static final String QUALIFIER_QC = "qualifiedCertificate";

	public static final CertificateUsage SIGNATURE_WITH_NONREPUDIATION = new CertificateUsage(
			true, true, false, false);

	public static final CertificateUsage SIGNATURE_WITHOUT_NONREPUDIATION = new CertificateUsage(
			true, false, false, false);

	public static final CertificateUsage SIGNATURE_QUALIFIED = new CertificateUsage(
			true, true, false, false, QUALIFIER_QC);

	public static final CertificateUsage UNKNOWN = new CertificateUsage(new boolean[] { false,
			false, false, false, false, false, false, false, false });

}

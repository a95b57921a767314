/*
 * Principal backed by an X.509 certificate. Both the certificate and the issuer principal are
 * created lazily through the createCertificate and createIssuer hooks, guarded by the inherited
 * lock. They are cached only once a hook returns non-null. Label and usage getters delegate to the
 * certificate. getValue maps the FIELD_ names to certificate properties after checking the values
 * of the base class.
 */
package de.obvara.security.device.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.standard.validation.QCTools;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.FieldNotFoundException;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * An implementation of an abstract {@link IX509Principal}
 * 
 */
public abstract class CommonX509Principal extends CommonPrincipal implements
		IX509Principal {

	/** key usage bit: digital signature */
	public static final String FIELD_KEY_USAGE_DIGITAL_SIGNATURE = "keyUsageDigitalSignature";

	/** key usage bit: non repudiation */
	public static final String FIELD_KEY_USAGE_NON_REPUDIATION = "keyUsageNonRepudiation";

	/** key usage bit: key encipherment */
	public static final String FIELD_KEY_USAGE_KEY_ENCIPHERMENT = "keyUsageKeyEncipherment";

	/** key usage bit: data encipherment */
	public static final String FIELD_KEY_USAGE_DATA_ENCIPHERMENT = "keyUsageDataEncipherment";

	/** key usage bit: key agreement */
	public static final String FIELD_KEY_USAGE_KEY_AGREEMENT = "keyUsageKeyAgreement";

	/** key usage bit: key certificate sign */
	public static final String FIELD_KEY_USAGE_KEY_CERT_SIGN = "keyUsageKeyCertSign";

	/** key usage bit: CRL sign */
	public static final String FIELD_KEY_USAGE_CRL_SIGN = "keyUsageCRLSign";

	/** key usage bit: encipher only */
	public static final String FIELD_KEY_USAGE_ENCIPHER_ONLY = "keyUsageEncipherOnly";

	/** key usage bit: decipher only */
	public static final String FIELD_KEY_USAGE_DECIPHER_ONLY = "keyUsageDecipherOnly";

	/** The X.509 certificate encoding the principal */
	public static final String FIELD_CERTIFICATE = "certificate";

	/** flag: is key usage to be used for signing */
	public static final String FIELD_DERIVED_KEY_USAGE_SIGNATURE = "derivedKeyUsageSignature";

	/**
	 * Flag for key usage suitable for signing with non repudiation; getValue answers it from
	 * isSignatureWithNonRepudiation.
	 */
	public static final String FIELD_DERIVED_KEY_USAGE_QUALIFIED_SIGNATURE = "derivedKeyUsageQualifiedSignature";

	/** flag: is key usage to be used for signing without non repudiation */
	public static final String FIELD_DERIVED_KEY_USAGE_ADVANCED_SIGNATURE = "derivedKeyUsageAdvancedSignature";

	/** X.509 certificate version */
	public static final String FIELD_VERSION = "version";

	/** X.509 serial number */
	public static final String FIELD_SERIALNUMBER = "serialnumber";

	/** X.509 subject DN */
	public static final String FIELD_SUBJECT = "subject";

	/** a descriptive label */
	public static final String FIELD_LABEL = "label";

	/** key owner flag */
	public static final String FIELD_KEY_OWNER = "keyOwner";

	/** X.509 issuer DN */
	public static final String FIELD_ISSUER = "issuer";

	/** X.509 validity period start */
	public static final String FIELD_NOT_BEFORE = "notBefore";

	/** X.509 validity period end */
	public static final String FIELD_NOT_AFTER = "notAfter";

	/**
	 * Returns the certificate's whole key usage array instead of a single bit.
	 */
	public static final String FIELD_KEY_USAGE = "keyUsage";

	/**
	 * Filled lazily by getIssuer or explicitly by setIssuer.
	 */
	private CommonX509Principal issuer;

	/**
	 * Given by the constructor or, if null there, created on first access via createCertificate.
	 */
	private IX509PublicKeyCertificate certificate;

	/**
	 * Separate from the provider's setting of the same name; it starts as false.
	 */
	private boolean allowSecretFromCache;

	protected CommonX509Principal(IDevice device,
			IX509PublicKeyCertificate certificate, String id) {
		super(device, id);
		this.certificate = certificate;
	}

	/**
	 * Overwrite to create the {@link IX509PublicKeyCertificate} instance of
	 * this principal.
	 * 
	 * @return A {@link IX509PublicKeyCertificate} instance.
	 */
	protected IX509PublicKeyCertificate createCertificate() {
		return null;
	}

	/**
	 * Overwrite to create the issuer principal
	 */
	protected CommonX509Principal createIssuer() {
		return null;
	}

	@Override
	public Map<String, String> getAttributeLabels() {
		// Collectors.toMap throws IllegalStateException if two attributes share a label.
		return Stream.of(getX509PublicKeyCertificate().getX509Attributes())
				.collect(Collectors.toMap(IX509Attribute::getLabel,
						IX509Attribute::getStringValue));
	}

	@Override
	public String getCertificateUsageLabel() {
		return getX509PublicKeyCertificate().getCertificateUsage().getLabel();
	}

	@Override
	public byte[] getEncodedCertificate() throws CertificateEncodingException {
		return getX509PublicKeyCertificate().getEncoded();
	}

	@Override
	public final IX509Principal getIssuer() {
		// A null result from createIssuer is not cached, so the hook runs again on each call.
		synchronized (lock) {
			if (issuer == null) {
				issuer = createIssuer();
			}
			return issuer;
		}
	}

	@Override
	public String getIssuerLabel() {
		return CertificateTools.getIssuerLabel(getX509PublicKeyCertificate());
	}

	@Override
	public X509Certificate getJavaCertificate() {
		try {
			// A certificate that cannot be converted to the Java type yields null instead of an
			// exception.
			return getX509PublicKeyCertificate().toJavaCertificate();
		} catch (CertificateException e) {
			return null;
		}
	}

	@Override
	public String getMonetaryLimit() {
		return CertificateTools.getMonetaryLimit(getX509PublicKeyCertificate());
	}

	@Override
	public String getSerialNumber() {
		return CertificateTools.getSerialNumber(getX509PublicKeyCertificate());
	}

	@Override
	public String getSubjectLabel() {
		return CertificateTools.getSubjectLabel(getX509PublicKeyCertificate());
	}

	public boolean[] getX509KeyUsage() {
		return getX509PublicKeyCertificate().getCertificateUsage()
				.getX509KeyUsage();
	}

	@Override
	public Object getValue(String name) throws FieldException {
		// A null name throws, values held by the base class take precedence, and keyOwner is
		// answered even without a certificate. When no certificate exists, every other name, known
		// or not, yields null.
		if (name == null) {
			throw new FieldNotFoundException("name is null");
		}

		Object value = super.getValue(name);
		if (value != null) {
			return value;
		}

		if (FIELD_KEY_OWNER.equals(name)) {
			return isKeyOwner();
		}

		IX509PublicKeyCertificate cert = getX509PublicKeyCertificate();
		if (cert == null) {
			return null;
		}
		Object res;
		switch (name) {
		case FIELD_DERIVED_KEY_USAGE_SIGNATURE:
			res = cert.getCertificateUsage().isSignature();
			break;
		case FIELD_DERIVED_KEY_USAGE_QUALIFIED_SIGNATURE:
			res = cert.getCertificateUsage().isSignatureWithNonRepudiation();
			break;
		case FIELD_DERIVED_KEY_USAGE_ADVANCED_SIGNATURE:
			res = cert.getCertificateUsage().isSignatureWithoutNonRepudiation();
			break;
		case FIELD_KEY_USAGE_DIGITAL_SIGNATURE:
			// Indices 0 to 8 follow the order of the X.509 KeyUsage bits, from digitalSignature at
			// 0 through decipherOnly at 8.
			res = cert.getKeyUsage()[0];
			break;
		case FIELD_KEY_USAGE_NON_REPUDIATION:
			res = cert.getKeyUsage()[1];
			break;
		case FIELD_KEY_USAGE_KEY_ENCIPHERMENT:
			res = cert.getKeyUsage()[2];
			break;
		case FIELD_KEY_USAGE_DATA_ENCIPHERMENT:
			res = cert.getKeyUsage()[3];
			break;
		case FIELD_KEY_USAGE_KEY_AGREEMENT:
			res = cert.getKeyUsage()[4];
			break;
		case FIELD_KEY_USAGE_KEY_CERT_SIGN:
			res = cert.getKeyUsage()[5];
			break;
		case FIELD_KEY_USAGE_CRL_SIGN:
			res = cert.getKeyUsage()[6];
			break;
		case FIELD_KEY_USAGE_ENCIPHER_ONLY:
			res = cert.getKeyUsage()[7];
			break;
		case FIELD_KEY_USAGE_DECIPHER_ONLY:
			res = cert.getKeyUsage()[8];
			break;
		case FIELD_CERTIFICATE:
			res = cert;
			break;
		case FIELD_VERSION:
			res = cert.getVersion();
			break;
		case FIELD_SERIALNUMBER:
			res = cert.getSerialNumber();
			break;
		case FIELD_LABEL:
			res = CertificateTools.getSubjectLabel(cert);
			break;
		case FIELD_ISSUER:
			// Issuer and subject are returned as the string form of the X500 principals, not as
			// labels.
			res = cert.getIssuerX500Principal().toString();
			break;
		case FIELD_SUBJECT:
			res = cert.getSubjectX500Principal().toString();
			break;
		case FIELD_NOT_BEFORE:
			res = cert.getNotBefore();
			break;
		case FIELD_NOT_AFTER:
			res = cert.getNotAfter();
			break;
		case FIELD_KEY_USAGE:
			res = cert.getKeyUsage();
			break;
		default:
			// Only reached with a certificate present; any name outside the FIELD_ constants
			// throws FieldNotFoundException.
			throw new FieldNotFoundException(getClass(), name);
		}
		return res;
	}

	@Override
	public IX509PublicKeyCertificate getX509PublicKeyCertificate() {
		synchronized (lock) {
			// Lazily creates the certificate under lock; if createCertificate returns null, it is
			// tried again on every access.
			if (certificate == null) {
				certificate = createCertificate();
			}
			return certificate;
		}
	}

	/**
	 * The owner flag model. The default returns <code>false</code>.
	 * 
	 */
	@Override
	public boolean isKeyOwner() {
		return false;
	}

	@Override
	public boolean isKeyUsage(String id) {
		// The id is trimmed before lookup. An id with no known index yields false instead of
		// throwing.
		Integer index = CertificateUsage.KEYUSAGE_INDICES.get(id.trim());
		if (index == null) {
			return false;
		}
		return getX509KeyUsage()[index];
	}

	@Override
	public boolean isQualified() {
		try {
			// A failure reading the qualification data counts as not qualified.
			return QCTools.isQualificationPostulated(getX509PublicKeyCertificate());
		} catch (IOException e) {
		}
		return false;
	}

	@Override
	public boolean isSecretCachable() {
		// Reflects setAllowSecretFromCache only, which is false until it is set.
		return allowSecretFromCache;
	}

	public void setAllowSecretFromCache(boolean secretCachable) {
		this.allowSecretFromCache = secretCachable;
	}

	/**
	 * Replaces any cached or lazily created issuer; setting null makes the next getIssuer call ask
	 * createIssuer again.
	 */
	protected void setIssuer(CommonX509Principal issuer) {
		synchronized (lock) {
			this.issuer = issuer;
		}
	}

}

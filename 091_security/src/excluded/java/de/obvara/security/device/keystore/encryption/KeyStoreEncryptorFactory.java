/*
 * Builds the keystore encryptor for a KeystoreDevice from creation arguments. basicCreateApp looks
 * up the certificate named by the encryptorIdentifier argument in the provider from
 * getCertificateProvider. It then picks ECDH for ECDSA keys or, for other keys, the RSA variant
 * that getRSAEncoding names. The result is checked against the descriptor's policy, whose notices
 * are only logged, and failures leave as ObjectCreationException. The public static
 * getEncryptorCertificate does the same certificate lookup without a device, defaulting to
 * IdCertificateProvider.
 */
package de.obvara.security.device.keystore.encryption;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.ISecurityApplicationPolicy;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.encryption.CommonEncryptorFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.List;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class KeyStoreEncryptorFactory
		extends
			CommonEncryptorFactory<KeystoreDevice, CommonKeyStoreEncryptor> {
	/**
	 * Identifier for parameter defining the ICertificateProvider (for the key
	 * store certificate) entity.
	 */
	public final static String ARG_ENCRYPTOR_STORE = "encryptorStore";

	/**
	 * Identifier for parameter defining the encoding format (PKCS1 or OAEP) for
	 * RSA keys.
	 * 
	 */
	public final static String ARG_RSAENCODING = "rsaEncoding";

	static private final IMessageBundle Msg = PACKAGE.Messages;

	static private final ILogger Log = PACKAGE.Log;

	/**
	 * These two values are the ones the switch in basicCreateApp accepts for rsaEncoding; any
	 * other string makes creation fail with "Unsupported encoding".
	 */
	public final static String ENCODING_RSA = "RSA";
	public final static String ENCODING_RSAESOAEP = "RSAES-OAEP";

	public static IX509PublicKeyCertificate getEncryptorCertificate(
			IArgs args) throws SecurityApplicationException {
		return getEncryptorCertificate(args, IdCertificateProvider.get());
	}

	/**
	 * Resolves the provider from the encryptorStore argument with defaultProvider as the default,
	 * then fetches the certificate under encryptorIdentifier. A null filter stops with
	 * "certificate not found", and a certificate that is not an IX509PublicKeyCertificate is
	 * rejected rather than cast.
	 */
	private static IX509PublicKeyCertificate getEncryptorCertificate(
			IArgs args, ICertificateProvider defaultProvider)
			throws SecurityApplicationException {
		try {
			ICertificateProvider certificateProvider = CertificateProviderTools
					.getCertificateProvider(args,
							KeyStoreEncryptorFactory.ARG_ENCRYPTOR_STORE,
							defaultProvider);

			IX509CertificateFilter certificateFilter;
			try {
				certificateFilter = CertificateFilterTools
						.getCertificateFilter(
								args,
								"encryptorIdentifier");
			} catch (Exception e1) {
				throw new SecurityApplicationException(e1);
			}
			if (certificateFilter == null) {
				throw new SecurityApplicationException(
						"certificate not found"); //$NON-NLS-1$
			}
			IX509Certificate certificate = CertificateProviderTools
					.getCertificate(
							args,
							"encryptorIdentifier",
							certificateProvider);
			if (!(certificate instanceof IX509PublicKeyCertificate)) {
				throw new SecurityApplicationException(
						"encryptorIdentifier is no key certificate"); //$NON-NLS-1$
			}
			return (IX509PublicKeyCertificate) certificate;
		} catch (ObjectCreationException e) {
			throw new SecurityApplicationException(e);
		}
	}

	public KeyStoreEncryptorFactory() {
		super();
	}

	/**
	 * @param args
	 * @return The created encryptor
	 * @throws ObjectCreationException
	 */
	@Override
	protected CommonKeyStoreEncryptor basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			IX509PublicKeyCertificate certificate = getEncryptorCertificate(args,
					getCertificateProvider(args));

			CommonKeyStoreEncryptor encryptor;

			if (PpkTools.isSignatureAlgorithmECDSA(certificate.getPublicKey()
					.getAlgorithm())) {
				encryptor = new ECDHKeyStoreEncryptor(getDevice(), certificate);
			} else {
				String rsaEncoding = getRSAEncoding(certificate, args);
				switch (rsaEncoding) {
					case ENCODING_RSA : {
						encryptor = new RSAKeyStoreEncryptor(getDevice(),
								certificate);
						break;
					}
					case ENCODING_RSAESOAEP : {
						encryptor = new RSAESOAEPKeyStoreEncryptor(getDevice(),
								certificate);
						break;
					}
					default : {
						throw new ObjectCreationException(
								"Unsupported encoding: " + rsaEncoding);
					}
				}
			}

			// Policy notices are logged as one WARN summary but do not stop creation; the
			// encryptor is returned even when notices are present.
			ISecurityApplicationPolicy policy = getDescriptor().getPolicy();
			if (policy != null) {
				IValidationResult validationResult = policy.validate(encryptor);
				List<?> notices = validationResult.getNotices();
				if (notices.size() > 0) {
					String summary = ValidationTools.getSummary(validationResult);
					Log.log(Level.WARN, summary);
				}
			}
			return encryptor;
		} catch (Exception e) {
			throw (ObjectCreationException) ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	/**
	 * The device's own provider is the default, and IdCertificateProvider stands in when the
	 * device has none. That choice is then passed as the default for the encryptorStore argument
	 * lookup.
	 */
	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		ICertificateProvider certificateProvider = ((KeystoreDevice) getDevice())
				.getCertificateProvider();
		if (certificateProvider == null) {
			certificateProvider = IdCertificateProvider.get();
		}
		return CertificateProviderTools.getCertificateProvider(args,
				ARG_ENCRYPTOR_STORE, certificateProvider);
	}

	/**
	 * An RSAES-OAEP identifier in the key's own SubjectPublicKeyInfo wins over any argument.
	 * Otherwise the rsaEncoding argument is read with the device setting as default, and an empty
	 * result becomes RSA. Example: a plain rsaEncryption key, no argument and an empty device
	 * setting give RSA, so basicCreateApp builds an RSAKeyStoreEncryptor. An argument of "OAEP"
	 * would instead reach the switch default and fail.
	 */
	protected String getRSAEncoding(IX509PublicKeyCertificate certificate,
			IArgs args) {
		SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo
				.getInstance(certificate.getPublicKey().getEncoded());
		if (RSAESOAEPKeyStoreEncryptor.OID_RSAES_OAEP
				.equals(publicKeyInfo.getAlgorithm().getAlgorithm().getId())) {
			return ENCODING_RSAESOAEP;
		}

		String encoding = ArgTools.getString(args,
				ARG_RSAENCODING,
				((KeystoreDevice) getDevice()).getRsaEncryptionEncoding());
		if (StringTools.isEmpty(encoding)) {
			encoding = ENCODING_RSA;
		}
		return encoding;
	}

}

/*
 * Builds the keystore encryptor for the certificate named by the "encryptorIdentifier" argument.
 * An EC key gives an ECDH encryptor. Any other key gives an RSA encryptor whose padding comes from
 * the key itself, then from the "rsaEncoding" argument, then from the device setting, and finally
 * defaults to plain "RSA". The certificate is resolved through a provider picked by the
 * "encryptorStore" argument, which falls back to the device's provider and then to the id
 * provider. Each encryptor is fully configured before init() is called, so settings such as the
 * OAEP digest are already in place when the cipher is built.
 */
package de.obvara.security.device.keystore.app.encryption;

import de.obvara.security.algorithm.common.PpkTools;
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
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.security.PublicKey;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class KeyStoreEncryptorFactory
		extends
		CommonEncryptorFactory<KeystoreDevice, CommonKeyStoreEncryptor> {

	public static final String ARG_ENCRYPTOR_STORE = "encryptorStore";

	public static final String ARG_RSAENCODING = "rsaEncoding";

	public static final String ARG_DIGESTER = "digester";

	public static final String ENCODING_RSA = "RSA"; //$NON-NLS-1$

	public static final String ENCODING_RSAESOAEP = "RSAES-OAEP"; //$NON-NLS-1$

	/**
	 * Access and validate the encryption certificate from the args
	 *
	 * @return The encryption certificate.
	 *
	 * @throws SecurityApplicationException
	 */
	public static IX509PublicKeyCertificate getEncryptorCertificate(
			final IArgs args) throws SecurityApplicationException {
		// This public entry point defaults to the id provider rather than a device provider, so it
		// needs no device in the args.
		return getEncryptorCertificate(args, IdCertificateProvider.get());
	}

	private static IX509PublicKeyCertificate getEncryptorCertificate(
			final IArgs args, final ICertificateProvider defaultProvider)
			throws SecurityApplicationException {
		try {
			ICertificateProvider certificateProvider = CertificateProviderTools
					.getCertificateProvider(args, ARG_ENCRYPTOR_STORE,
							defaultProvider);
			IX509CertificateFilter encryptorFilter = CertificateFilterTools
					.getCertificateFilter(args, "encryptorIdentifier");
			// The filter is looked up only to require that an encryptor identifier argument
			// resolves; without one no certificate can be chosen.
			if (encryptorFilter == null) {
				throw new SecurityApplicationException("certificate not found");
			}
			IX509Certificate certificate = CertificateProviderTools
					.getCertificate(args, "encryptorIdentifier",
							certificateProvider);
			// instanceof also rejects a null result, so an identifier that resolves to no
			// certificate ends here too.
			if (!(certificate instanceof IX509PublicKeyCertificate)) {
				throw new SecurityApplicationException(
						"encryptorIdentifier is no key certificate");
			}
			return (IX509PublicKeyCertificate) certificate;
		} catch (SecurityApplicationException e) {
			throw e;
		} catch (Exception e) {
			throw new SecurityApplicationException(e);
		}

	}

	@Override
	@SuppressWarnings("null")
	protected CommonKeyStoreEncryptor basicCreateApp(final IArgs args)
			throws ObjectCreationException {
		try {
			IX509PublicKeyCertificate encryptorCert = getEncryptorCertificate(args,
					getCertificateProvider(args));

			CommonKeyStoreEncryptor securityApp;
			// An EC key takes the key-agreement path, never the RSA cipher path.
			if (PpkTools
					.isSignatureAlgorithmECDSA(encryptorCert.getPublicKey()
							.getAlgorithm())) {
				securityApp = new ECDHKeyStoreEncryptor(getDevice(args),
						encryptorCert);
			} else {
				// A non-null preferred encoding overrides all configuration, so a key marked for
				// OAEP always gets the OAEP encryptor.
				String encoding = getPreferredRSAEncoding(encryptorCert);

				// preferred is the only choice, no config allowed. no preferred
				// defined -> the algorithm in config forces the creation of the
				// encryptor
				if (encoding == null) {
					encoding = ArgTools.getString(args, ARG_RSAENCODING,
							getDevice(args).getRsaEncryptionEncoding());
					if (StringTools.isEmpty(encoding)) {
						// if no preferred can be taken as filter, the default
						// is used
						encoding = ENCODING_RSA;
					}
				}
				// Example: a plain RSA key with no "rsaEncoding" argument and an empty device
				// encoding resolves to "RSA" and gets an RSAKeyStoreEncryptor. The same key with
				// "RSAES-OAEP" configured gets the OAEP encryptor, which uses SHA-1 and mgf1
				// unless "digester" is set.
				switch (encoding) {
				case ENCODING_RSA:
					securityApp = new RSAKeyStoreEncryptor(getDevice(args),
							encryptorCert);
					break;
				case ENCODING_RSAESOAEP:
					RSAESOAEPKeyStoreEncryptor encryptor = new RSAESOAEPKeyStoreEncryptor(
							getDevice(args), encryptorCert);
					// only set on creation - no further default here
					encryptor.setDigestAlgorithm(ArgTools.getString(args,
							ARG_DIGESTER, null));
					securityApp = encryptor;
					break;
				default:
					throw new ObjectCreationException(
							"Unsupported encoding: " + encoding);
				}
			}

			// init runs only after the switch, so the digest set above is already in effect when
			// the cipher is built.
			securityApp.init();
			return securityApp;
		} catch (Exception e) {
			// Any failure, including the unsupported-encoding exception above, leaves this method
			// as an ObjectCreationException derived from the cause chain.
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	protected ICertificateProvider getCertificateProvider(final IArgs args)
			throws ObjectCreationException {
		// The device's own provider is the default, with the id provider used when the device has
		// none; an "encryptorStore" argument can still override both.
		ICertificateProvider defaultProvider = getDevice(args)
				.getCertificateProvider();
		if (defaultProvider == null) {
			defaultProvider = IdCertificateProvider.get();
		}
		return CertificateProviderTools
				.getCertificateProvider(args, ARG_ENCRYPTOR_STORE,
						defaultProvider);

	}

	protected String getPreferredRSAEncoding(
			final IX509PublicKeyCertificate encryptorCert) {
		PublicKey publicKey = encryptorCert.getPublicKey();
		// The OID is read from the DER SubjectPublicKeyInfo, where a key marked for OAEP carries
		// the OAEP OID instead of the plain RSA one.
		SubjectPublicKeyInfo spkiInfo = SubjectPublicKeyInfo
				.getInstance(publicKey.getEncoded());
		String algorithmIndentifier = spkiInfo.getAlgorithm().getAlgorithm()
				.getId();
		if (RSAESOAEPKeyStoreEncryptor.OID_RSAES_OAEP
				.equals(algorithmIndentifier)) {
			return ENCODING_RSAESOAEP;
		}
		// null means the key imposes no padding, which leaves the choice to the arguments and the
		// device.
		return null;
	}
}

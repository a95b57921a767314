package de.obvara.security.device.keystore.app.signature;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.certificate.provider.standard.PreselectCertificateProvider;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory for {@link de.obvara.security.app.signature.ISigner} instances
 * using a low level key store device.
 * <p>
 * This factory can create some different types of signers (depending on
 * configuration and key algorithm of the signature key). The default RSA
 * signature encoding is {@link #getDefaultRsaSignatureEncoding()}.
 */
public class KeyStoreSignerFactory
		extends CommonSignerFactory<KeystoreDevice, CommonKeyStoreSigner> {

	public static final String RSAENCODING_RSA = "RSA";

	public static final String RSAENCODING_RSASSAPSS = "RSASSA-PSS";

	/**
	 * This argument lets you specify the encoding for rsa signatures to be used
	 * by this signer factory. The argument takes the values RSAENCODING_RSA
	 * (classic RSA signature methods) and RSAENCODING_RSASSAPSS (RSA signature
	 * methods using the RSASSA-PSS scheme). If not defined,
	 * {@link #getDefaultRsaSignatureEncoding()} is used.
	 */
	public static final String ARG_RSASIGNATUREENCODING = "rsaSignatureEncoding";

	/**
	 * This argument lets you specify the encoding for rsa encryption to be used
	 * by this signer factory.
	 */
	public static final String ARG_RSAENCRYPTIONENCODING = "rsaEncryptionEncoding";

	private String rsaEncryptionEncoding;

	private  String defaultRsaSignatureEncoding;

	@Override
	protected CommonKeyStoreSigner basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			IX509PublicKeyCertificate cert = getCertificate(args,
					"signerIdentifier");
			if (cert == null) {
				throw new ObjectCreationException("no signer certificate found");
			}
			CommonKeyStoreSigner app = null;
			// EC keys always get an ECDSA signer; every other key algorithm is treated as RSA and
			// uses the encoding argument.
			if (PpkTools.isSignatureAlgorithmECDSA(cert.getPublicKey().getAlgorithm())) {
				app = new ECDSAKeyStoreSigner(
						getDevice(args), cert);
			} else {
				String encoding = ArgTools.getString(args,ARG_RSASIGNATUREENCODING, getDefaultRsaSignatureEncoding());
				// Only "RSA" and "RSASSA-PSS" are accepted; any other value is rethrown as an
				// ObjectCreationException.
				switch (encoding) {
				case RSAENCODING_RSA:
					app = new RSAKeyStoreSigner(getDevice(args), cert);
					break;
				case RSAENCODING_RSASSAPSS:
					app = new RSASSAPSSKeyStoreSigner(getDevice(args), cert);
					break;
				default:
					throw new IllegalArgumentException("Unsupported encoding: "+encoding);
				}
				
			}
			initAuthentication(app, cert, args);
			// The certificate path is built by default; see isIncludeCertificatePath.
			if (isIncludeCertificatePath(args)) {
				app.buildCertificatePath();
			}
			return app;
		} catch (Exception e) {
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	protected String getArgNamePassword() {
		return "signerPassword";
	}

	/**
	 * Order of lookup: the signerStore argument, then the device's provider, then
	 * IdCertificateProvider as a last fallback.
	 */
	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		ICertificateProvider provider = CertificateProviderTools
				.getCertificateProvider(args, CommonKeyStoreSigner.ARG_SIGNER_STORE, null);
		if (provider == null) {
			provider = getDevice(args)
					.getCertificateProvider();
		}
		if (provider == null) {
			// no certificate store available
			provider = IdCertificateProvider.get();
		} else {
			X509CertificateSelector selector = new X509CertificateSelector();
			// A real store is narrowed to certificates that have a private key, since only those
			// can sign.
			selector.setHasPrivateKey(true);
			provider = new PreselectCertificateProvider(selector, provider);
		}
		return provider;
	}

	public String getDefaultRsaSignatureEncoding() {
		// An unset default, including one set to null, resolves to "RSA".
		if(defaultRsaSignatureEncoding==null){
			defaultRsaSignatureEncoding=RSAENCODING_RSA;
		}
		return defaultRsaSignatureEncoding;
	}

	public Class<CommonKeyStoreSigner> getResultType() {
		return CommonKeyStoreSigner.class;
	}

	public String getRsaEncryptionEncoding() {
		return rsaEncryptionEncoding;
	}

	/**
	 * "includeCertificatePath" overrides "includeCertificateChain"; with neither given the result
	 * is true.
	 */
	public boolean isIncludeCertificatePath(IArgs args) {
		boolean value = ArgTools.getBoolStrict(args,
				"includeCertificateChain",
				true);
		value = ArgTools.getBoolStrict(args,
				"includeCertificatePath",
				value);
		return value;
	}

	public void setDefaultRsaSignatureEncoding(String rsaSignatureEncoding) {
		this.defaultRsaSignatureEncoding=rsaSignatureEncoding;
	}

	public void setRsaEncryptionEncoding(String rsaEncryptionEncoding) {
		this.rsaEncryptionEncoding = rsaEncryptionEncoding;
	}

}

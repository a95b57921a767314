/*
 * Signs audit digests with a private key from a key store and checks those signatures against the
 * matching certificate. init must run first: it loads the key store from a file, or from a class
 * path resource if the file is missing, and keeps the first certificate that has a private key. It
 * also keeps the private key password as a Secret and gets the default key store device. sign
 * opens a signer application on that device for the certificate and returns Base64 strings for the
 * signature and its algorithm identifier in a map. validate reads the signature back from such a
 * map and checks it with the certificate's public key.
 */
package de.obvara.cloudsuite.gears.audit.crypto;

import de.obvara.asn1.cms.SignerIdentifier;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.RSASSAPSSParams;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.Certificate;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.audit.v2.core.AuditException;
import de.obvara.security.audit.v2.core.IAuditSignatureProvider;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ToBeSignedData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.driver.ConversationDriver;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.crypto.api.IByteProvider;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ClassLoaderResourceLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FooKeyStoreSigner implements IAuditSignatureProvider {

	/**
	 * The keys of the map that sign builds and validate reads; both methods must use the same
	 * names.
	 */
	private static final String RESULT_SIGNATURE_ALGORITHM = "signatureAlgorithm";

	private static final String RESULT_SIGNATURE = "signature";

	/**
	 * Supplies the password bytes that unlock the key store file in init.
	 */
	private IByteProvider keyStoreKeyProvider;

	/**
	 * Supplies the private key password bytes, which init stores in keySecret.
	 */
	private IByteProvider keyKeyProvider;

	private KeystoreDevice device;

	private Secret keySecret;

	private String keyStoreFileName;

	/**
	 * Set by init to the first certificate found with a private key. sign uses it to identify the
	 * signer, and validate uses its public key.
	 */
	private IX509PublicKeyCertificate signerCertificate;

	protected byte[] decode(String value) throws IOException {
		return Base64.decode(value);
	}

	/**
	 * Looks up the OID for the digest's algorithm name and wraps it in an AlgorithmIdentifier.
	 */
	protected ASN1Based deriveDigestAlgorithm(ISigner signer, IDigest digest) {
		String documentDigestOid = DigestAlgorithm.lookupOID(digest.getAlgorithmName());
		return AlgorithmIdentifier.create(documentDigestOid);
	}

	/**
	 * Derive proper signature algorithm identifier from generic signer and
	 * digest parameters.
	 * 
	 * @param signer
	 * @param digest
	 * @return The proper signature algorithm identifier.
	 * @throws SecurityApplicationException
	 */
	protected AlgorithmIdentifier deriveSignatureAlgorithm(ISigner signer, IDigest digest)
			throws SecurityApplicationException {
		// A PSSParameterSpec from the signer needs an identifier with explicit parameters; any
		// other spec, including none, takes the default path.
		AlgorithmParameterSpec encAlgParams = signer.getAlgorithmParameterSpec();
		if (encAlgParams instanceof PSSParameterSpec) {
			return deriveSignatureAlgorithmPSS(signer, digest, (PSSParameterSpec) encAlgParams);
		}
		return deriveSignatureAlgorithmDefault(signer, digest);
	}

	/**
	 * Derive signature algorithm for default, i.e. non-parameterized
	 * algorithms.
	 * 
	 * @param signer
	 * @param digest
	 * @return The proper signature algorithm identifier.
	 * @throws SecurityApplicationException
	 */
	protected AlgorithmIdentifier deriveSignatureAlgorithmDefault(ISigner signer, IDigest digest)
			throws SecurityApplicationException {
		String encAlgName = signer.getEncryptionAlgorithmName();
		// The OID comes from the signer's encryption algorithm name together with the digest
		// algorithm name, and no parameters are attached to the identifier.
		String signatureAlgoId = SignatureAlgorithm.createOID(encAlgName, digest.getAlgorithmName(), null);
		return AlgorithmIdentifier.create(signatureAlgoId);
	}

	protected AlgorithmIdentifier deriveSignatureAlgorithmPSS(ISigner signer, IDigest digest, PSSParameterSpec pssParams)
			throws SecurityApplicationException {
		// id-RSASSA-PSS
		AlgorithmIdentifier signatureAlgorithm = AlgorithmIdentifier.create("1.2.840.113549.1.1.10");
		// Each PSS field below is filled from the signer's PSSParameterSpec, not from the digest
		// passed in.
		RSASSAPSSParams signatureAlgorithmParameters = RSASSAPSSParams.FACTORY.createNew();
		// hashAlgorithm [0] EXPLICIT HashAlgorithm DEFAULT
		// sha1Identifier,
		String hashAlgorithmOid = DigestAlgorithm.lookupOID(pssParams.getDigestAlgorithm());
		signatureAlgorithmParameters.setHashAlgorithm(AlgorithmIdentifier.create(hashAlgorithmOid));
		// maskGenAlgorithm [1] EXPLICIT MaskGenAlgorithm DEFAULT
		// mgf1SHA1Identifier,
		String mgfName = pssParams.getMGFAlgorithm();
		String mgfOid = OIDTools.getMaskGenerationAlgorithmOID(mgfName);
		// An unknown mask generation function stops the derivation here, so no identifier without
		// an OID is encoded.
		if (mgfOid == null) {
			throw new SecurityApplicationException("unsupported mask generation function: " + mgfName);
		}
		AlgorithmIdentifier mgfAlgorithm = AlgorithmIdentifier.create(mgfOid);
		// Only the MGF1 case gets parameters, namely the identifier of its own digest algorithm;
		// any other known mask function is encoded without parameters. The cast assumes the spec's
		// MGF parameters are MGF1ParameterSpec whenever the OID is MGF1.
		switch (mgfOid) {
		// id-mgf1
		case "1.2.840.113549.1.1.8":
			MGF1ParameterSpec mgfParameters = (MGF1ParameterSpec) pssParams.getMGFParameters();
			String mfgHashAlgorithmOid = DigestAlgorithm.lookupOID(mgfParameters.getDigestAlgorithm());
			mgfAlgorithm.setParameters(AlgorithmIdentifier.create(mfgHashAlgorithmOid));
			break;
		default:
			break;
		}
		signatureAlgorithmParameters.setMaskGenAlgorithm(mgfAlgorithm);
		// saltLength [2] EXPLICIT INTEGER DEFAULT 20,
		signatureAlgorithmParameters.setSaltLength(pssParams.getSaltLength());
		// trailerField [3] EXPLICIT INTEGER DEFAULT 1 -- Only value of 1 is
		// supported
		signatureAlgorithmParameters.setTrailerField(pssParams.getTrailerField());
		// The filled PSS parameter structure becomes the parameters of the outer signature
		// identifier.
		signatureAlgorithm.setParameters(signatureAlgorithmParameters);
		return signatureAlgorithm;
	}

	protected SignerIdentifier deriveSignatureIdentifier(ISigner signer, IDigest digest)
			throws CertificateEncodingException, IOException {
		SignerIdentifier signerId = SignerIdentifier.FACTORY.createNew();
		// The first entry of the signer's certificate path is re-parsed into the ASN.1 Certificate
		// model so its issuer and serial number can be read.
		Certificate signerCert = recodeCertificate(signer.getCertificatePath()[0]);
		// identify the signer by issuer and serial number
		signerId.setIssuerAndSerialNumber(signerCert.getIssuerAndSerialNumber());
		return signerId;
	}

	protected String encode(byte[] value) {
		return new String(Base64.encode(value));
	}

	protected KeystoreDevice getDevice() {
		return device;
	}

	public IByteProvider getKeyKeyProvider() {
		return keyKeyProvider;
	}

	protected Secret getKeySecret() {
		return keySecret;
	}

	public String getKeyStoreFileName() {
		return keyStoreFileName;
	}

	public IByteProvider getKeyStoreKeyProvider() {
		return keyStoreKeyProvider;
	}

	protected IX509PublicKeyCertificate getSignerCertificate() {
		return signerCertificate;
	}

	@PostConstruct
	public void init() {
		IKeyStore facade = null;
		try {
			// The configured file is tried first; if it does not exist, the key store bundled on
			// the class path is used.
			ILocator locator = new FileLocator(getKeyStoreFileName());
			if (!locator.exists()) {
				// fall back to the key store bundled on the class path
				String tempName = "cloudsuite/config/cloud-suite-gears-sign.p12";
				locator = new ClassLoaderResourceLocator(getClass().getClassLoader(), tempName);
			}
			// Any exception from locating or loading the key store, including a missing password
			// provider, becomes an IllegalArgumentException.
			facade = KeyStoreFactory.get().create(locator);
			Secret keyStoreSecret = Secret.hide(getKeyStoreKeyProvider().getBytes());
			facade.load(keyStoreSecret);
		} catch (Exception ex) {
			throw new IllegalArgumentException("cannot load key store", ex);
		}
		ICertificateProvider provider = facade.getCertificateProvider();
		X509CertificateSelector selector = new X509CertificateSelector();
		// Only certificates with a private key are matched. If several match, the provider's
		// iteration order decides which is used, and finding none stops init.
		selector.setHasPrivateKey(true);
		Iterator<IX509Certificate> iterator = provider.lookupCertificates(selector);
		if (!iterator.hasNext()) {
			throw new IllegalArgumentException("no key loaded");
		}
		signerCertificate = (IX509PublicKeyCertificate) iterator.next();
		try {
			// The private key password is kept as a Secret so sign can pass it to each new signer
			// application.
			keySecret = Secret.hide(getKeyKeyProvider().getBytes());
		} catch (Exception ex) {
			throw new IllegalArgumentException("cannot load private key secret", ex);
		}
		try {
			device = (KeystoreDevice) DeviceTools.getDefaultDevice(KeystoreDeviceProvider.class);
		} catch (ObjectCreationException ex) {
			throw new IllegalArgumentException("cannot create signature device", ex);
		}
	}

	/**
	 * Parses the certificate's encoded bytes into the ASN.1 Certificate model used by
	 * deriveSignatureIdentifier.
	 */
	private Certificate recodeCertificate(IX509PublicKeyCertificate cert)
			throws CertificateEncodingException, IOException {
		return ASN1BasedTools.create(Certificate.FACTORY, cert.getEncoded());
	}

	protected void setDevice(KeystoreDevice device) {
		this.device = device;
	}

	public void setKeyKeyProvider(IByteProvider keyKeyProvider) {
		this.keyKeyProvider = keyKeyProvider;
	}

	protected void setKeySecret(Secret keySecret) {
		this.keySecret = keySecret;
	}

	public void setKeyStoreFileName(String value) {
		keyStoreFileName = value;
	}

	public void setKeyStoreKeyProvider(IByteProvider value) {
		keyStoreKeyProvider = value;
	}

	protected void setSignerCertificate(IX509PublicKeyCertificate signerCertificate) {
		this.signerCertificate = signerCertificate;
	}

	@Override
	public Map<String, Object> sign(IDigest digest) throws AuditException {
		try {
			// A new signer application is created on the device for each call, bound to the signer
			// certificate and key password, and authenticated before signing.
			IArgs args = Args.create();
			args.put("signerIdentifier", getSignerCertificate());
			args.put("signerPassword", getKeySecret());
			ISigner signer = (ISigner) getDevice().createApplication(ISigner.class.getName(), args);
			((IAuthenticatedApplication) signer).authenticate().get();
			// Signing runs as a conversation that ConversationDriver carries through to a result,
			// and the encoded signature bytes are taken from that result.
			IConversation<ISignatureData> conversation = signer.sign(ToBeSignedData.create(digest));
			byte[] signature = ConversationDriver.get().get(conversation).getEncodedSignature();
			Map<String, Object> result = new HashMap<>();
			// The algorithm identifier is DER-encoded and then Base64-encoded, and the signature
			// is Base64-encoded; any exception from the steps above is wrapped in an
			// AuditException.
			result.put(RESULT_SIGNATURE_ALGORITHM, encode(deriveSignatureAlgorithm(signer, digest).getDEREncoded()));
			result.put(RESULT_SIGNATURE, encode(signature));
			return result;
		} catch (Exception e) {
			throw new AuditException(e);
		}
	}

	@Override
	public void validate(Map<String, Object> signatureParams, IDigest digest) throws AuditException {
		// The Base64 signature from the map is decoded and checked with the certificate's public
		// key over the digest's encoded bytes. A false result and a decoding failure each become
		// an AuditException.
		String signature = (String) signatureParams.get(RESULT_SIGNATURE);
		try {
			if (!PpkTools.validate(decode(signature), signerCertificate.getPublicKey(), null, digest.getEncoded())) {
				throw new AuditException("signature invalid");
			}
		} catch (IOException e) {
			throw new AuditException("error decoding signature");
		}
	}

}

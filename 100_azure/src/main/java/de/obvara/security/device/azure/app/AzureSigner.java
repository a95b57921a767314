/*
 * Signs precomputed digests with a key held in Azure Key Vault, reached through a
 * CryptographyClient. init must run first: it gets the client from the device by the principal's
 * certificate name. For EC keys it also narrows the accepted digest algorithms to the key's curve.
 * Each basicSignSingle call checks the digest algorithm, then picks an implementation by the
 * certificate's key algorithm or, for RSA keys, by the configured RSA scheme, and sends only the
 * digest bytes to the vault. ECDSA results are re-encoded as DER, and the last chosen
 * implementation supplies the algorithm parameters reported to callers.
 */
package de.obvara.security.device.azure.app;

import com.azure.core.exception.ResourceNotFoundException;
import com.azure.security.keyvault.keys.cryptography.CryptographyClient;
import com.azure.security.keyvault.keys.cryptography.models.SignResult;
import com.azure.security.keyvault.keys.cryptography.models.SignatureAlgorithm;
import com.azure.security.keyvault.keys.models.JsonWebKey;
import com.azure.security.keyvault.keys.models.KeyCurveName;
import com.azure.security.keyvault.keys.models.KeyVaultKey;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSingleSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.azure.device.AzureDevice;
import de.obvara.security.device.azure.device.AzurePrincipal;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

/**
 * An azure {@link ISigner} implementation.
 * 
 */
public class AzureSigner extends CommonSingleSigner {

	/**
	 * Base of the per-scheme strategies: subclasses map the digest name to the vault's
	 * SignatureAlgorithm and may add parameters or post-process the signature value.
	 */
	private abstract class AzureSignerImpl {

		private final String digestAlgorithmName;

		protected AzureSignerImpl(String digestAlgorithmName) {
			this.digestAlgorithmName = digestAlgorithmName;
		}

		/**
		 * @return null if the signature scheme has no algorithm parameters
		 */
		public AlgorithmParameterSpec getAlgorithmParameterSpec() {
			return null;
		}

		protected String getDigestAlgorithmName() {
			return digestAlgorithmName;
		}

		protected abstract SignatureAlgorithm getSignatureAlgorithm();

		/**
		 * Only the digest bytes go to the vault, which signs them remotely with the algorithm
		 * chosen by the subclass; the original data is never sent.
		 */
		public byte[] sign(IDigest digest) {
			SignResult signResult = getCryptoClient().sign(getSignatureAlgorithm(), digest.getBytes());
			return signResult.getSignature();
		}

	}

	private class EcdsaSignerImpl extends AzureSignerImpl {

		public EcdsaSignerImpl(String digestAlgorithmName) {
			super(digestAlgorithmName);
		}

		@Override
		protected SignatureAlgorithm getSignatureAlgorithm() {
			// The default branch is not reached from basicSignSingle, because checkDigestAlgorithm
			// only lets through names from SUPPORTED_DIGEST_ALGORITHMS or a subset of it.
			switch (getDigestAlgorithmName()) {
			case "SHA-256":
				return SignatureAlgorithm.ES256;
			case "SHA-384":
				return SignatureAlgorithm.ES384;
			case "SHA-512":
				return SignatureAlgorithm.ES512;
			default:
				throw new IllegalStateException("Unsupported digest algorithm for ECDSA: " + getDigestAlgorithmName());
			}
		}

		@Override
		public byte[] sign(IDigest digest) {
			byte[] plain = super.sign(digest);
			// The vault returns ECDSA signatures as the raw r and s values concatenated; here they
			// are converted to DER form with the help of the certificate's public key.
			return EcdsaTools.encodeDerSigValue(plain, getPrincipal().getX509PublicKeyCertificate().getPublicKey());
		}

	}

	private class RsaPkcs1SignerImpl extends AzureSignerImpl {

		public RsaPkcs1SignerImpl(String digestAlgorithmName) {
			super(digestAlgorithmName);
		}

		@Override
		protected SignatureAlgorithm getSignatureAlgorithm() {
			switch (getDigestAlgorithmName()) {
			case "SHA-256":
				return SignatureAlgorithm.RS256;
			case "SHA-384":
				return SignatureAlgorithm.RS384;
			case "SHA-512":
				return SignatureAlgorithm.RS512;
			default:
				throw new IllegalStateException(
						"Unsupported digest algorithm for RSA-PKCS#1v1.5: " + getDigestAlgorithmName());
			}
		}

	}

	private class RsaPssSignerImpl extends AzureSignerImpl {

		public RsaPssSignerImpl(String digestAlgorithmName) {
			super(digestAlgorithmName);
		}

		@Override
		public AlgorithmParameterSpec getAlgorithmParameterSpec() {
			// PSS verification needs parameters tied to the hash, so they are derived from the
			// same digest name that selects PS256, PS384 or PS512.
			return PSSEncoding.createPSSParameterSpec(getDigestAlgorithmName());
		}

		@Override
		protected SignatureAlgorithm getSignatureAlgorithm() {
			switch (getDigestAlgorithmName()) {
			case "SHA-256":
				return SignatureAlgorithm.PS256;
			case "SHA-384":
				return SignatureAlgorithm.PS384;
			case "SHA-512":
				return SignatureAlgorithm.PS512;
			default:
				throw new IllegalStateException("Unsupported digest algorithm for RSA-PSS: " + getDigestAlgorithmName());
			}
		}

	}

	/**
	 * All digest algorithms that are supported (but possibly not by the signing
	 * key).
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Collections
			.unmodifiableList(Arrays.asList("SHA-256", "SHA-384", "SHA-512"));

	/**
	 * The key vault client usable to perform signature operations.
	 */
	private CryptographyClient cryptoClient;

	private AzurePrincipal principal;

	/**
	 * Set by the factory after construction and must be non-null for RSA keys, since
	 * deriveSignerImpl switches on it.
	 */
	private RsaSignatureScheme rsaSignatureScheme;

	/**
	 * Hash algorithms supported by the signing key.
	 * 
	 * @see #getSupportedHashAlgorithmNames().
	 */
	private Collection<String> supportedHashAlgorithmNames = SUPPORTED_DIGEST_ALGORITHMS;

	/**
	 * Replaced on every signing attempt, so getAlgorithmParameterSpec describes the most recent
	 * one and returns null before the first.
	 */
	private AzureSignerImpl signerImpl;

	public AzureSigner(AzureDevice device, AzurePrincipal principal) {
		super(device);
		setPrincipal(principal);
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		// Drops the vault client, so a later signing call finds no client until init runs again.
		cryptoClient = null;
	}

	/**
	 * Vault lookup failures and unsupported operations become a failed conversation wrapping a
	 * SecurityApplicationException. Other runtime exceptions, such as one thrown by
	 * deriveSignerImpl, propagate to the caller.
	 */
	protected IConversation<ISignatureData> basicSignSingle(IToBeSignedData data) {
		byte[] signatureValue;
		try {
			IDigest digest = data.getDigest();
			checkDigestAlgorithm(digest.getAlgorithmName());
			// Assigned before the vault call, so even when signing fails the parameter spec
			// reflects this attempt.
			signerImpl = deriveSignerImpl(digest.getAlgorithmName());
			signatureValue = signerImpl.sign(digest);
		} catch (ResourceNotFoundException | UnsupportedOperationException e) {
			return Conversation.failed(new SecurityApplicationException(e));
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		}
		return Conversation.completed(SignatureData.create(signatureValue));
	}

	/**
	 * Copies the principal's certificate path. If the principal has none, the exception is ignored
	 * and the path stays as it was.
	 */
	public void buildCertificatePath() {
		try {
			setCertificatePath(getPrincipal().getCertificatePath());
		} catch (SecurityApplicationException e) {
			// no certificate path available, leave it unset
		}
	}

	protected void checkDigestAlgorithm(String algorithmName) throws SecurityApplicationException {
		if (!getSupportedHashAlgorithmNames().contains(algorithmName))
			throw new SecurityApplicationException(
					"Hash algorithm " + algorithmName + " not supported by signing key");
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return null;
	}

	protected AzureSignerImpl deriveSignerImpl(String digestAlgorithmName) {
		// Any key whose certificate algorithm is not ECDSA is treated as RSA.
		if (PpkTools.isSignatureAlgorithmECDSA(getPrincipal().getX509PublicKeyCertificate().getPublicKey().getAlgorithm()))
			return new EcdsaSignerImpl(digestAlgorithmName);
		RsaSignatureScheme rsaSignatureScheme = getRsaSignatureScheme();
		switch (rsaSignatureScheme) {
		case PKCSv1_5:
			return new RsaPkcs1SignerImpl(digestAlgorithmName);
		case PSS:
			return new RsaPssSignerImpl(digestAlgorithmName);
		default:
			throw new IllegalArgumentException("Unsupported RSA signature scheme: " + rsaSignatureScheme);
		}
	}

	protected Collection<String> determineSupportedHashAlgorithmNames(AzurePrincipal principal, CryptographyClient cryptographyClient) {
		// The vault key is fetched to read its curve. A P-384 key, for example, yields only
		// SHA-384, so a SHA-256 digest is then rejected by checkDigestAlgorithm. RSA keys, a
		// missing key or an unrecognized curve keep all three names.
		if (PpkTools.isSignatureAlgorithmECDSA(principal.getX509PublicKeyCertificate().getPublicKey().getAlgorithm())) {
			KeyCurveName curveName = Optional.ofNullable(cryptographyClient.getKey()).map(KeyVaultKey::getKey)
					.map(JsonWebKey::getCurveName).orElse(null);
			if (KeyCurveName.P_256.equals(curveName) || KeyCurveName.P_256K.equals(curveName))
				return ListTools.with("SHA-256");
			if (KeyCurveName.P_384.equals(curveName))
				return ListTools.with("SHA-384");
			if (KeyCurveName.P_521.equals(curveName))
				return ListTools.with("SHA-512");
		}
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		if (signerImpl == null)
			return null;
		else
			return signerImpl.getAlgorithmParameterSpec();
	}

	protected CryptographyClient getCryptoClient() {
		return cryptoClient;
	}

	@Override
	public AzureDevice getDevice() {
		return (AzureDevice) super.getDevice();
	}

	public String getEncryptionAlgorithmName() {
		// Reports the certificate's public key algorithm name, such as RSA or EC.
		return getCertificate().getPublicKey().getAlgorithm();
	}

	public String getLabel() {
		return "Azure signer";
	}

	@Override
	public AzurePrincipal getPrincipal() {
		return principal;
	}

	public RsaSignatureScheme getRsaSignatureScheme() {
		return rsaSignatureScheme;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return supportedHashAlgorithmNames;
	}

	@Override
	public void init() {
		super.init();
		// Must run before any signing call, since both the client and the narrowed digest list are
		// set here.
		cryptoClient = getDevice().getCryptographyClient(getPrincipal().getCertificateName());
		supportedHashAlgorithmNames = determineSupportedHashAlgorithmNames(getPrincipal(), getCryptoClient());
	}

	public boolean isBasic() {
		return true;
	}

	protected void setPrincipal(AzurePrincipal principal) {
		this.principal = principal;
	}

	public void setRsaSignatureScheme(RsaSignatureScheme scheme) {
		this.rsaSignatureScheme = scheme;
	}

}

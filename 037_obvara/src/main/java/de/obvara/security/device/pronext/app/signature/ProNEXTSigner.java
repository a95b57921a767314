/*
 * Signs batches of prepared digests with a remote ProNEXT key, as a CommonBatchSigner.
 * Authentication comes first: it validates the AuthenticationContext, starts a background
 * refresher for it, picks one ProNEXTPrincipal through a principal filter and sets the certificate
 * path from that principal. Signing needs that principal for its key id. It then builds signature
 * activation data: a fresh EC key pair is bound into an augmented token by the IdP client, and the
 * token, key id, digest algorithm and hash values are signed with the ephemeral private key. The
 * SSA client turns this data into one signature value per task, which completes the tasks.
 * Deauthentication reverses these steps.
 */
package de.obvara.security.device.pronext.app.signature;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.EncodingAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonBatchSigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.CertificateIdentityPrincipalFilter;
import de.obvara.security.device.common.PrincipalEqualityPrincipalFilter;
import de.obvara.security.device.pronext.client.dto.SadTbs;
import de.obvara.security.device.pronext.client.dto.SignatureActivationData;
import de.obvara.security.device.pronext.client.dto.TokenAugmentationRequest;
import de.obvara.security.device.pronext.device.AuthenticationContext;
import de.obvara.security.device.pronext.device.AuthenticationContextRefresher;
import de.obvara.security.device.pronext.device.ProNEXTCertificateProvider;
import de.obvara.security.device.pronext.device.ProNEXTDevice;
import de.obvara.security.device.pronext.device.ProNEXTDevicePreferences;
import de.obvara.security.device.pronext.device.ProNEXTPrincipal;
import de.obvara.security.device.pronext.device.ProNEXTPrincipalStore;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Sign data using ProNEXT.
 *
 */
public class ProNEXTSigner extends CommonBatchSigner {

	/**
	 * These hash names are returned by getSupportedHashAlgorithmNames.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList("SHA-256", "SHA-384", "SHA-512");

	/**
	 * Supplies the token sent for augmentation and is handed to the principal store; it is
	 * refreshed while authenticated and deauthenticated in basicDeauthenticate.
	 */
	private AuthenticationContext authenticationContext;

	/**
	 * Non-null only between startAuthenticationContectRefresh and
	 * stopAuthenticationContectRefresh.
	 */
	private AuthenticationContextRefresher authenticationContextRefresher;

	/**
	 * Set by basicAuthenticate and cleared by basicDeauthenticate; authorizeSignature reads its
	 * key id, so signing before authentication has no principal to use.
	 */
	private ProNEXTPrincipal principal;

	/**
	 * Consulted only when no principal filter is set: an IPrincipal is matched by equality, any
	 * other value is used as a certificate lookup key.
	 */
	private Object signerIdentifier;

	/**
	 * When null, selectPrincipal builds a default filter from signerIdentifier on each selection.
	 */
	private IPrincipalFilter principalFilter;

	private boolean includeCertificateChain;

	private boolean signerSelectionInteractive;

	/**
	 * When true, selection fails if a second principal matches the filter.
	 */
	private boolean signerSelectionUnique;

	/**
	 * Copied to the refresher when it is started, so a change takes effect at the next
	 * authentication.
	 */
	private long refreshInterval;

	private SignatureAlgorithm signatureAlgorithm;

	public ProNEXTSigner(ProNEXTDevice device) {
		super(device);
	}

	/**
	 * Builds the signature activation data for all tasks in one pass; any exception, including one
	 * from the IdP call, becomes a failed conversation wrapping a SecurityApplicationException,
	 * and no remote signing follows.
	 */
	private IConversation<SignatureActivationData> authorizeSignature(List<SignatureTask> tasks) {
		try {
			List<IDigest> digests = new ArrayList<>();
			for (SignatureTask task : tasks) {
				// Digests keep task order, and so do the hash values built from them below.
				digests.add(task.toBeSignedData.getDigest());
			}
			String keyId = getPrincipal().getKeyId();
			// A new key pair is made on each call; its public key goes into the token augmentation
			// and its private key signs the SadTbs, so both refer to the same pair.
			KeyPair sadKeyPair = generateSadKeyPair();
			TokenAugmentationRequest augmentationRequest = new TokenAugmentationRequest(
					getAuthenticationContext().getToken(),
					sadKeyPair.getPublic().getEncoded());
			byte[] augmentedToken = getDevice().getIdpClient().augmentToken(augmentationRequest);
			// The first digest names the digest algorithm for the whole batch; basicSignAuthorized
			// only calls this with a non-empty list, so get(0) has an element.
			String digestAlgorithmName = digests.get(0).getAlgorithmName();
			// For PSS the parameter spec is rebuilt from the digest actually used, e.g. SHA-384
			// digests yield a PSS spec for SHA-384.
			if (getSignatureAlgorithm().getEncodingAlgorithm().equals(EncodingAlgorithm.ALG_PSS)) {
				setAlgorithmParameterSpec(PSSEncoding.createPSSParameterSpec(digestAlgorithmName));
			}
			DigestAlgorithm digestAlgorithm = DigestAlgorithm.lookupAlgorithm(digestAlgorithmName);

			List<byte[]> hashValues = digests.stream()
					.map(IDigest::getBytes)
					.collect(Collectors.toList());
			// The digest algorithm is identified by its OID with explicit DER NULL parameters.
			SadTbs sadTbs = new SadTbs(augmentedToken, keyId,
					new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestAlgorithm.getOid()), DERNull.INSTANCE),
					hashValues);
			// The DER encoding of the SadTbs is what gets signed, and the signature travels with
			// it in the SignatureActivationData.
			byte[] sadSignature = signSad(sadTbs.toASN1Primitive().getEncoded("DER"), sadKeyPair.getPrivate());
			SignatureActivationData sad = new SignatureActivationData(sadTbs, sadSignature);
			return Conversation.completed(sad);
		} catch (Exception e) {
			return Conversation.failed(new SecurityApplicationException(e));
		}
	}

	/**
	 * After base authentication the context is validated before the refresher starts and before
	 * the principal store is built from it; certificate path setup needs the selected principal,
	 * so the order matters.
	 */
	@Override
	protected IConversation<Void> basicAuthenticate() {
		return super.basicAuthenticate()
				.thenAccept(ignore -> {
					try {
						getAuthenticationContext().ensureAuthenticated();
						startAuthenticationContectRefresh();
						principal = selectPrincipal();
						// The path first holds only the principal's certificate;
						// buildCertificatePath extends it only when includeCertificateChain is
						// set.
						setCertificatePath(new IX509PublicKeyCertificate[]{
								principal.getX509PublicKeyCertificate()
						});
						if (isIncludeCertificateChain()) {
							buildCertificatePath();
						}
					} catch (SecurityApplicationException | ObjectCreationException e) {
						throw new SecurityApplicationException(e);
					}
				});
	}

	/**
	 * The refresher is stopped before the context is deauthenticated, then principal and
	 * certificate path are cleared so a later sign finds no principal.
	 */
	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		stopAuthenticationContectRefresh();
		getAuthenticationContext().deauthenticate();
		principal = null;
		setCertificatePath(null);
	}

	/**
	 * Deauthentication errors are ignored so disposal still completes.
	 */
	@Override
	protected void basicDispose() {
		super.basicDispose();
		try {
			deauthenticate();
		} catch (SecurityApplicationException e) {
		}
	}

	/**
	 * With null or no tasks it completes with null without contacting any service; otherwise
	 * authorization and remote signing run in sequence.
	 */
	protected IConversation<?> basicSignAuthorized() {
		List<SignatureTask> tasks = getTasks();
		if (tasks != null && !tasks.isEmpty()) {
			return authorizeSignature(tasks).thenCompose(result -> createSignature(result));
		}
		return Conversation.completed(null);
	}

	/**
	 * Returns a PSS spec only when a hash name is set and the encoding is PSS, and null in every
	 * other case.
	 */
	protected AlgorithmParameterSpec createAlgorithmParameterSpec() {
		if (getHashAlgorithmName() == null) {
			return null;
		}
		if (getSignatureAlgorithm().getEncodingAlgorithm().equals(EncodingAlgorithm.ALG_PSS)) {
			return PSSEncoding.createPSSParameterSpec(getHashAlgorithmName());
		}
		return null;
	}

	/**
	 * Three cases: an IPrincipal signer identifier matches by equality; otherwise the first
	 * certificate found for the identifier selects by certificate identity; if none is found, a
	 * filter accepting nothing is returned.
	 */
	protected IPrincipalFilter createDefaultPrincipalFilter(ProNEXTPrincipalStore principalStore)
			throws ObjectCreationException {
		Object sid = getSignerIdentifier();
		if (sid instanceof IPrincipal) {
			return new PrincipalEqualityPrincipalFilter((IPrincipal) sid);
		}
		ProNEXTCertificateProvider provider = new ProNEXTCertificateProvider(principalStore);
		if (isSignerSelectionInteractive()) {
			// feature not implemented
			throw new IllegalArgumentException("interactive signature selection not implemented");
		}
		// Only the first matching certificate is used; any further matches are ignored here.
		Iterator<IX509Certificate> certificates = CertificateProviderTools
				.lookupCertificates(provider, sid);
		if (certificates.hasNext()) {
			IX509Certificate certificate = certificates.next();
			return new CertificateIdentityPrincipalFilter(certificate);
		}
		// Rejecting every principal makes selectPrincipal find none and throw "No keys available."
		return new IPrincipalFilter() {
			@Override
			public boolean accept(IPrincipal principal) {
				return false;
			}
		};
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return ProNEXTCertificateProvider.getPrincipal(certificate);
	}

	/**
	 * Each returned signature value is wrapped as SignatureData and handed to tasksComplete in the
	 * order returned; errors become a failed conversation with the exception unwrapped.
	 */
	private IConversation<Void> createSignature(SignatureActivationData sad) {
		try {
			List<byte[]> signatureValues = getDevice().getSsaClient().remoteSign(sad);
			List<ISignatureData> signatures = signatureValues.stream()
					.map(signatureValue -> SignatureData.create(signatureValue))
					.collect(Collectors.toList());
			tasksComplete(signatures);
			return Conversation.completed(null);
		} catch (Exception e) {
			return Conversation.failed(e);
		}
	}

	/**
	 * Ephemeral EC key pair on the named curve secp521r1, used only for the activation data.
	 */
	protected KeyPair generateSadKeyPair() throws GeneralSecurityException {
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
		keyPairGenerator.initialize(new ECGenParameterSpec("secp521r1"));
		return keyPairGenerator.generateKeyPair();
	}

	public AuthenticationContext getAuthenticationContext() {
		return this.authenticationContext;
	}

	/**
	 * The constructor only accepts a ProNEXTDevice, so the cast holds for the device passed there.
	 */
	@Override
	public ProNEXTDevice getDevice() {
		return (ProNEXTDevice) super.getDevice();
	}

	public String getEncryptionAlgorithmName() {
		return getSignatureAlgorithm().getEncryptionAlgorithm().getName();
	}

	/**
	 * Read from the global ProNEXT device preferences, not from this instance.
	 */
	public String getPreferredHashAlgorithmName() {
		return ProNEXTDevicePreferences.get().getSignatureHashAlgorithm();
	}

	@Override
	public ProNEXTPrincipal getPrincipal() {
		return principal;
	}

	public IPrincipalFilter getPrincipalFilter() {
		return principalFilter;
	}

	public long getRefreshInterval() {
		return refreshInterval;
	}

	public SignatureAlgorithm getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public Object getSignerIdentifier() {
		return signerIdentifier;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	public boolean isBasic() {
		return true;
	}

	public boolean isIncludeCertificateChain() {
		return this.includeCertificateChain;
	}

	public boolean isSignerSelectionInteractive() {
		return signerSelectionInteractive;
	}

	public boolean isSignerSelectionUnique() {
		return signerSelectionUnique;
	}

	/**
	 * Builds a new principal store for each call; an explicitly set filter wins over the default
	 * one. The first principal is returned unless uniqueness is required and a second one exists;
	 * no match throws "No keys available."
	 */
	protected ProNEXTPrincipal selectPrincipal()
			throws ObjectCreationException, SecurityApplicationException {
		ProNEXTPrincipalStore principalStore = new ProNEXTPrincipalStore(getDevice(), getAuthenticationContext());
		IPrincipalFilter principalFilter = getPrincipalFilter();
		if (principalFilter == null) {
			principalFilter = createDefaultPrincipalFilter(principalStore);
		}
		Iterator<ProNEXTPrincipal> principals = principalStore.lookupPrincipals(principalFilter);
		if (principals.hasNext()) {
			ProNEXTPrincipal principal = principals.next();
			if (isSignerSelectionUnique() && principals.hasNext()) {
				throw new SecurityApplicationException("Ambiguous signer certificate selection.");
			}
			return principal;
		}
		throw new SecurityApplicationException("No keys available.");
	}

	public void setAuthenticationContext(AuthenticationContext authenticationContext) {
		this.authenticationContext = authenticationContext;
	}

	/**
	 * Keeps the parameter spec in step with the hash name: "SHA-512" with a PSS encoding installs
	 * a PSS spec for SHA-512, while a null name clears the spec.
	 */
	@Override
	public void setHashAlgorithmName(String hashAlgorithmName) throws SecurityApplicationException {
		super.setHashAlgorithmName(hashAlgorithmName);
		setAlgorithmParameterSpec(createAlgorithmParameterSpec());
	}

	public void setIncludeCertificateChain(boolean includeCertificateChain) {
		this.includeCertificateChain = includeCertificateChain;
	}

	public void setPrincipalFilter(IPrincipalFilter principalFilter) {
		this.principalFilter = principalFilter;
	}

	public void setRefreshInterval(long refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public void setSignerIdentifier(Object signerIdentifier) {
		this.signerIdentifier = signerIdentifier;
	}

	public void setSignerSelectionInteractive(boolean signerSelectionInteractive) {
		this.signerSelectionInteractive = signerSelectionInteractive;
	}

	public void setSignerSelectionUnique(boolean signerSelectionUnique) {
		this.signerSelectionUnique = signerSelectionUnique;
	}

	/**
	 * The activation data is always signed with SHA256withECDSA, whatever digest algorithm the
	 * batch uses.
	 */
	protected byte[] signSad(byte[] sadTbs, PrivateKey privateKey) throws GeneralSecurityException {
		Signature signer = Signature.getInstance("SHA256withECDSA");
		signer.initSign(privateKey);
		signer.update(sadTbs);
		return signer.sign();
	}

	/**
	 * A new refresher is created on each start, taking the current refresh interval.
	 */
	protected void startAuthenticationContectRefresh() {
		authenticationContextRefresher = new AuthenticationContextRefresher(getAuthenticationContext());
		authenticationContextRefresher.setRefreshInterval(getRefreshInterval());
		authenticationContextRefresher.start();
	}

	/**
	 * Returns at once when no refresher is running, so deauthenticating without a prior start is
	 * harmless here.
	 */
	protected void stopAuthenticationContectRefresh() {
		if (authenticationContextRefresher == null) {
			return;
		}
		authenticationContextRefresher.stop();
		authenticationContextRefresher = null;
	}
}

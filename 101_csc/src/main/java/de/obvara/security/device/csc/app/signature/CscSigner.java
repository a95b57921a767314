package de.obvara.security.device.csc.app.signature;

import com.nimbusds.oauth2.sdk.token.AccessToken;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.signature.CommonBatchSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.csc.auth.AuthorizationManager;
import de.obvara.security.device.csc.auth.Credential;
import de.obvara.security.device.csc.auth.CredentialSelector;
import de.obvara.security.device.csc.client.CscClient;
import de.obvara.security.device.csc.client.CscException;
import de.obvara.security.device.csc.client.impl.v1.CredentialInfoResponse;
import de.obvara.security.device.csc.device.CscDevice;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigestSupport;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.MGF1ParameterSpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A signer for a CSC remote service.
 */
public class CscSigner extends CommonBatchSigner {
	/**
	 * The hash algorithms supported by the signer.
	 */
	private static final List<String> SUPPORTED_HASH_ALGORITHM_NAMES = List
			.of("SHA-256", "SHA-384", "SHA-512", "RIPEMD256");

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Used for user authorization and access token management.
	 */
	private AuthorizationManager authorizationManager;

	/**
	 * The CSC client for making remote service calls.
	 */
	private CscClient cscClient;

	/**
	 * The id of the remote user account to be used for signing.
	 */
	private String userId;

	/**
	 * A callback that selects the credential to be used.
	 */
	private CredentialSelector credentialSelector;

	/**
	 * The credential to be used for signing, or {@code null} if the credential
	 * has not been chosen yet.
	 */
	private Credential credential;

	/**
	 * Create a new {@link CscSigner}.
	 * 
	 * @param device               the {@link CscDevice} that holds the shared
	 *                             resources
	 * @param cscClient            the client for making CSC API service calls
	 * @param authorizationManager the callback that authorizes the user during
	 *                             signing
	 * @param userId               the id of the remote user account
	 * @param credentialSelector   the callback that selects the credential
	 */
	public CscSigner(CscDevice device, CscClient cscClient, AuthorizationManager authorizationManager, String userId,
			CredentialSelector credentialSelector) {
		super(device);
		this.cscClient = cscClient;
		this.authorizationManager = authorizationManager;
		this.userId = userId;
		this.credentialSelector = credentialSelector;
	}

	/**
	 * The encryption algorithm to be used for each signature value, derived
	 * from the signer certificate.
	 */
	public String getEncryptionAlgorithmName() {
		// Null until a credential has been selected and its certificate path set.
		IX509PublicKeyCertificate certificate = getCertificate();
		return (certificate == null) ? null : certificate.getPublicKey().getAlgorithm();
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_HASH_ALGORITHM_NAMES;
	}

	public boolean isBasic() {
		return true;
	}

	@Override
	protected IConversation<Void> basicSignPrepare() {
		// The credential must be chosen here, before any signing, because basicSignAuthorized
		// reads it without a null check.
		return authorizeService().thenAccept(this::selectCredential);
	}

	/**
	 * Runs once per prepare step. It takes the first credential the selector accepts, in the order
	 * the server lists them, and sets the signer certificate path from it.
	 */
	private void selectCredential(Map<String, Object> headers) throws CscSignerException {
		// During signature preparation, choose the credential that the user intends
		try {
			// Ask CSC server for candidate credentials for the user account
			List<String> credentialIds = cscClient.getCredentialIds(userId, headers);
			for (String id : credentialIds) {
				// Query the CSC server for the details of the credential
				CredentialInfoResponse info = cscClient.getCredentialInfo(id, headers);
				// A credential whose server details cannot be turned into a Credential stops the
				// search instead of being skipped.
				try {
					// Create credential info holder
					Credential candidate = Credential.from(id, info);
					// Ask the selector if it likes the credential
					if (credentialSelector.matches(candidate)) {
						credential = candidate;
						setCertificatePath(credential.getCertificatePath());
						logger.debug("Selected credential {}", credential);
						return;
					}
				} catch (IllegalArgumentException exception) {
					throw new CscSignerException("Invalid credential " + id, exception);
				}
			}
		} catch (CscException exception) {
			throw new CscSignerException("Failed to query credentials", exception);
		}
		// Reached when the account has no credentials, or when the selector accepts none of them.
		throw new CscSignerException("No credential available that matches " + credentialSelector);
	}

	@Override
	protected IConversation<Void> basicSignAuthorized() {

		// Keeps task order, so the n-th signature the server returns goes back to the n-th task.
		List<IDigest> digests = getDigestsToBeSigned();
		if (digests.isEmpty()) {
			return Conversation.completed(null);
		}

		try {
			// A single authorization covers at most the credential's multisign count. With
			// multisign 1, a batch of 2 digests fails here instead of being split.
			if (digests.size() > credential.getMultisign()) {
				throw new CscSignerException(
						String.format("Number of hashes to be signed (%d) exceeds the credential's "
								+ "limit for a single authorization request (%d)", digests.size(),
								credential.getMultisign()));
			}

			// Decide about hash algorithm to use
			DigestAlgorithm digestAlgorithm = determineDigestAlgorithm(digests);
			// Select a supported signature algorithm
			SignatureAlgorithm signatureAlgorithm = determineSignatureAlgorithm(digestAlgorithm);
			logger.debug("Signing {} {} hashes with {}", digests.size(), digestAlgorithm, signatureAlgorithm);
			// Derive any required signature algorithm parameters
			byte[] signatureAlgorithmParameters = determineAlgorithmParameters(signatureAlgorithm, digestAlgorithm);

			// The same hash list is used for authorization and for signing, so the authorized
			// hashes are exactly the signed ones.
			List<byte[]> hashes = toHashes(digests);

			// Begin signature process by authorizing signing
			return authorizeSignature(hashes)
					// Request remote system to perform signatures
					.thenCompose(accessToken -> sign(digestAlgorithm, hashes, signatureAlgorithm,
							signatureAlgorithmParameters, accessToken))
					// Deliver signatures to tasks and complete signature process
					.thenAccept(this::tasksComplete);

		} catch (CscSignerException exception) {
			// Checks that fail before any remote call come back as a failed conversation instead
			// of a thrown exception.
			return Conversation.failed(exception);
		}
	}

	private List<IDigest> getDigestsToBeSigned() {
		return getTasks().stream().map(task -> task.toBeSignedData).map(IDigestSupport::getDigest).toList();
	}

	/**
	 * All digests in a batch must share one algorithm name, since a sign call carries only one
	 * hash OID. An empty collection would also fail here, but the caller returns earlier in that
	 * case.
	 */
	private DigestAlgorithm determineDigestAlgorithm(Collection<IDigest> digests) throws CscSignerException {
		List<String> algorithmNames = digests.stream().map(IDigest::getAlgorithmName).distinct().toList();
		if (algorithmNames.size() != 1) {
			throw new CscSignerException("Cannot sign hashes with different algorithms in the same operation");
		}
		String algorithmName = algorithmNames.get(0);
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(algorithmName);
		if (algorithm == null) {
			throw new CscSignerException("Unknown hash algorithm " + algorithmName);
		}
		return algorithm;
	}

	/**
	 * Uses the first algorithm in the credential's list that fits. An algorithm without an implied
	 * digest, such as plain RSA, fits any hash.
	 */
	private SignatureAlgorithm determineSignatureAlgorithm(DigestAlgorithm digestAlgorithm) throws CscSignerException {
		for (SignatureAlgorithm signatureAlgorithm : credential.getSupportedSignatureAlgorithms()) {
			DigestAlgorithm implicitDigestAlgorithm = signatureAlgorithm.getDigestAlgorithm();
			if (implicitDigestAlgorithm == null || DigestAlgorithm.ALG_UNDEFINED.equals(implicitDigestAlgorithm)
					|| implicitDigestAlgorithm.equals(digestAlgorithm)) {
				// Signature algorithm does not imply a DigestAlgorithm or implies
				// 'digestAlgorithm'. Therefore we can use it.
				return signatureAlgorithm;
			}
		}
		throw new CscSignerException(
				String.format("Hash algorithm %s is not supported by credential %s", digestAlgorithm, credential));
	}

	/**
	 * Only PSS and OAEP need encoded parameters, and both use the chosen digest for the hash and
	 * for MGF1. For every other algorithm the result is null, meaning no parameters are sent.
	 */
	private byte[] determineAlgorithmParameters(SignatureAlgorithm signatureAlgorithm, DigestAlgorithm digestAlgorithm)
			throws CscSignerException {
		if (SignatureAlgorithm.ALG_RSASSA_PSS.equals(signatureAlgorithm)) {
			return encodeParameters("RSASSA-PSS", PSSEncoding.createPSSParameterSpec(digestAlgorithm.getName()));
		} else if (SignatureAlgorithm.ALG_RSAES_OAEP.equals(signatureAlgorithm)) {
			return encodeParameters("OAEP",
					new OAEPParameterSpec(digestAlgorithm.getName(), "MGF1",
							new MGF1ParameterSpec(digestAlgorithm.getName()), PSource.PSpecified.DEFAULT));
		} else {
			return null;
		}
	}

	private byte[] encodeParameters(String algorithmName, AlgorithmParameterSpec parameterSpec)
			throws CscSignerException {
		try {
			AlgorithmParameters parameters = AlgorithmParameters.getInstance(algorithmName);
			parameters.init(parameterSpec);
			return parameters.getEncoded();
		} catch (NoSuchAlgorithmException | InvalidParameterSpecException | IOException exception) {
			// The original cause is not attached to this exception.
			throw new CscSignerException("Failed to encoded parameters for algorithm " + algorithmName);
		}
	}

	private List<byte[]> toHashes(Collection<IDigest> digests) {
		return digests.stream().map(IDigest::getBytes).toList();
	}

	/**
	 * Without a token the result is an empty header map, so calls go out with no Authorization
	 * header.
	 */
	private IConversation<Map<String, Object>> authorizeService() {
		return authorizationManager.authorizeService() //
				.thenApply(token -> (token == null) // Convert token to HTTP header
						? Map.of()
						: Map.of("Authorization", token.toAuthorizationHeader()));
	}

	private IConversation<List<ISignatureData>> sign(DigestAlgorithm digestAlgorithm, List<byte[]> hashes,
			SignatureAlgorithm signatureAlgorithm, byte[] signatureAlgorithmParameters, AccessToken sad) {
		// The service token is fetched again after signature authorization, which may have taken
		// user interaction, and is not reused from the prepare step.
		return authorizeService() //
				.thenApply(headers -> cscClient.sign(credential.getId(), digestAlgorithm.getOid(), hashes,
						signatureAlgorithm.getOid(), signatureAlgorithmParameters, sad.getValue(), headers))
				.thenApply(this::boxSignatures);
	}

	private List<ISignatureData> boxSignatures(List<byte[]> signatures) {
		return signatures.stream().map(SignatureData::create).toList();
	}

	private IConversation<AccessToken> authorizeSignature(List<byte[]> hashes) {
		return authorizationManager.authorizeSignature(credential.getId(), hashes);
	}

	@Override
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return new CscPrincipal(getDevice(), certificate);
	}

	/**
	 * Intentionally empty: the certificate path comes from the credential in selectCredential, not
	 * from a local build.
	 */
	@Override
	public void buildCertificatePath() {
	}

}

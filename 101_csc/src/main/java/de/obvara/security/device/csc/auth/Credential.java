package de.obvara.security.device.csc.auth;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.device.csc.client.impl.v1.CredentialInfoResponse;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/**
 * A signing credential of a CSC service as the signer sees it: its id, the certificate path, the
 * signature algorithms its key supports and how many hashes one authorization may cover.
 */
public class Credential {

	/**
	 * Create a {@link Credential} from the credentials/info reply for <code>id</code>.
	 *
	 * @param id   the credential id
	 * @param info the reply of credentials/info
	 * @return The new {@link Credential}
	 * @throws IllegalArgumentException if the reply has no key, no certificate or a certificate
	 *                                  that cannot be read
	 */
	public static Credential from(String id, CredentialInfoResponse info) {
		if (info.key() == null) {
			throw new IllegalArgumentException("credential has no key information");
		}
		// An empty list is rejected too, which keeps index 0 in getCertificate in range.
		if (info.certificate() == null || info.certificate().certificates() == null
				|| info.certificate().certificates().isEmpty()) {
			throw new IllegalArgumentException("credential has no certificate");
		}
		List<byte[]> encodedCertificates = info.certificate().certificates();
		// There is one slot for each encoded certificate, in reply order, so index 0 is the signer
		// certificate.
		IX509PublicKeyCertificate[] certificatePath = new IX509PublicKeyCertificate[encodedCertificates.size()];
		for (int i = 0; i < certificatePath.length; i++) {
			try {
				certificatePath[i] = X509CertificateFactory.get().createPublicKeyCertificate(encodedCertificates.get(i));
			} catch (CertificateException | RuntimeException exception) {
				// Checked and runtime parse failures both become IllegalArgumentException with the
				// index. For example, "invalid certificate 1" means the second entry failed.
				throw new IllegalArgumentException("invalid certificate " + i, exception);
			}
		}
		// Algorithms the service names but that are not known here are left out.
		List<SignatureAlgorithm> algorithms = new ArrayList<>();
		// Without an algorithm list the credential gets an empty list, not an error.
		if (info.key().supportedAlgorithmOids() != null) {
			for (String oid : info.key().supportedAlgorithmOids()) {
				SignatureAlgorithm algorithm = SignatureAlgorithm.lookupAlgorithm(oid);
				if (algorithm != null) {
					algorithms.add(algorithm);
				}
			}
		}
		// multisign is mandatory in the reply; a service that leaves it out allows one hash
		int multisign = info.multisign() == null ? 1 : info.multisign();
		return new Credential(id, certificatePath, algorithms, multisign);
	}

	private final String id;

	private final IX509PublicKeyCertificate[] certificatePath;

	private final List<SignatureAlgorithm> supportedSignatureAlgorithms;

	private final int multisign;

	protected Credential(String id, IX509PublicKeyCertificate[] certificatePath,
			List<SignatureAlgorithm> supportedSignatureAlgorithms, int multisign) {
		this.id = id;
		this.certificatePath = certificatePath;
		// This is copied so that later changes to the caller's list do not reach this credential.
		// List.copyOf also rejects null elements.
		this.supportedSignatureAlgorithms = List.copyOf(supportedSignatureAlgorithms);
		this.multisign = multisign;
	}

	/**
	 * The signer certificate, the first of the path.
	 */
	public IX509PublicKeyCertificate getCertificate() {
		return certificatePath[0];
	}

	/**
	 * The certificate path, signer certificate first.
	 */
	public IX509PublicKeyCertificate[] getCertificatePath() {
		// This returns a clone, so callers cannot replace or reorder the stored path.
		return certificatePath.clone();
	}

	public String getId() {
		return id;
	}

	/**
	 * The maximum number of hashes one signature authorization may cover.
	 */
	public int getMultisign() {
		return multisign;
	}

	/**
	 * The signature algorithms of the key, in the order the service lists them.
	 */
	public List<SignatureAlgorithm> getSupportedSignatureAlgorithms() {
		return supportedSignatureAlgorithms;
	}

	@Override
	public String toString() {
		// This needs at least one certificate in the path, which from() ensures.
		return String.format("Credential(id=%s, subject=%s)", id, getCertificate().getSubjectX500Principal());
	}

}

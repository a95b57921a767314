/*
 * Adapts an ISigner to the ICertificateSigner used during certificate creation. The certificate
 * path and the encryption algorithm name are forwarded unchanged. sign wraps the raw bytes as
 * to-be-signed data, waits for the signer's result and returns the encoded signature bytes.
 */
package de.obvara.security.device.key;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.CertificateSignerException;
import de.obvara.security.certificate.creation.ICertificateSigner;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ToBeSignedData;
import de.obvara.tools.exception.ExceptionTools;

/**
 * An {@link ICertificateSigner} based on a composite of an {@link ISigner}
 */
public class CertificateSigner implements ICertificateSigner {

	private ISigner signer;

	public CertificateSigner(ISigner signer) {
		super();
		this.signer = signer;
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return getSigner().getCertificatePath();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return getSigner().getEncryptionAlgorithmName();
	}

	public ISigner getSigner() {
		return signer;
	}

	@Override
	public byte[] sign(byte[] data) throws CertificateSignerException {
		// get() blocks until the signature is ready. Any failure, including one raised during the
		// wait, is unwrapped with ExceptionTools.unwrap and rethrown as a
		// CertificateSignerException.
		try {
			ISignatureData signatureData = getSigner()
					.sign(ToBeSignedData.create(data)).get();
			return signatureData.getEncodedSignature();
		} catch (Exception e) {
			throw new CertificateSignerException(ExceptionTools.unwrap(e));
		}
	}

}

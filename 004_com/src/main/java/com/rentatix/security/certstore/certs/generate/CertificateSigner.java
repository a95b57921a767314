/*
 * Adapts an ISigner to the ICertificateSigner interface used during certificate creation. The
 * certificate path and the algorithm name are passed through unchanged. sign submits the given
 * digest to the wrapped signer, waits for the outcome and returns its encoded signature.
 */
package com.rentatix.security.certstore.certs.generate;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.common.ToBeSignedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.CertificateSignerException;
import de.obvara.security.certificate.creation.ICertificateSigner;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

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
	public byte[] sign(byte[] digest) throws CertificateSignerException {
		// get() blocks until signing finishes. An interruption, a failed signing run or an
		// IOException are all rethrown as CertificateSignerException.
		try {
			return getSigner().sign(ToBeSignedData.create(digest)).get().getEncodedSignature();
		} catch (InterruptedException | ExecutionException | IOException e) {
			throw new CertificateSignerException(e);
		}
	}

}

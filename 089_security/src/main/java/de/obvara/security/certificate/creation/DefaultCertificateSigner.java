package de.obvara.security.certificate.creation;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.algorithm.rsa.RsaTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.digest.DigestTools;

import java.security.PrivateKey;
import java.security.Signature;

import javax.crypto.Cipher;

/**
 * Signs with a single private key and reports the given certificate, if any, as its whole path.
 */
public class DefaultCertificateSigner implements ICertificateSigner {

	private final PrivateKey privateKey;
	private final IX509PublicKeyCertificate certificate;

	/***
	 * Create a new DefaultCertificateSigner
	 * 
	 * @param privateKey the private key to use
	 */
	public DefaultCertificateSigner(IX509PublicKeyCertificate certificate,
									PrivateKey privateKey) {
		super();
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	/**
	 * A null certificate yields an empty path, which stands for a self-signed setup.
	 */
	public IX509PublicKeyCertificate[] getCertificatePath() {
		if (certificate == null) {
			return new IX509PublicKeyCertificate[0];
		}
		return new IX509PublicKeyCertificate[] { certificate };
	}

	/**
	 * The algorithm of the private key: ECDSA for EC keys, RSA otherwise, as in {@link #sign(byte[])}.
	 * 
	 * @return The name of the encryption algorithm to use.
	 */
	public String getEncryptionAlgorithmName() {
		if (PpkTools.isSignatureAlgorithmECDSA(getPrivateKey().getAlgorithm())) {
			return "ECDSA";
		}
		return "RSA";
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * Sign the data with this signer.
	 * <p>
	 * Determine the correct sign operations and delegate.
	 * 
	 * @return The signature value
	 */
	public byte[] sign(byte[] data) throws CertificateSignerException {
		if (PpkTools.isSignatureAlgorithmECDSA(getPrivateKey().getAlgorithm())) {
			return signECDSA(data);
		}
		return signRSA(data);
	}

	/**
	 * NONEwithECDSA hashes nothing itself. The input is decoded as an encoded digest, and only the
	 * digest bytes are signed. The BC provider must be registered, otherwise getInstance fails and
	 * the error is wrapped.
	 */
	protected byte[] signECDSA(byte[] data) throws CertificateSignerException {
		try {
			Signature sig = Signature.getInstance("NONEwithECDSA", "BC");
			sig.initSign(getPrivateKey());
			byte[] decodedDigest = DigestTools.decode(data).getBytes();
			sig.update(decodedDigest);
			return sig.sign();

		} catch (Exception e) {
			throw new CertificateSignerException(e);
		}
	}

	/**
	 * A raw private-key cipher operation. The data must already be in the form to be signed, for
	 * example an encoded DigestInfo.
	 */
	protected byte[] signRSA(byte[] data) throws CertificateSignerException {
		try {
			Cipher cipher = RsaTools.lookupRSACipher();
			cipher.init(Cipher.ENCRYPT_MODE, getPrivateKey());
			return cipher.doFinal(data);

		} catch (Exception e) {
			throw new CertificateSignerException(e);
		}
	}
}

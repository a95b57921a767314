package de.obvara.security.algorithm.ec;

import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;

/**
 * EC signatures in DER format use a sequence of two integers (R, S) while the plain format is a
 * byte array concatenating R and S of equal length.
 * <p>
 * This tool class contains signature related method for EC key pairs.
 */
public class EcdsaTools {

	/**
	 * Convert concatenated byte value to DER value.
	 * 
	 * @param message
	 * @param publicKey
	 * @return
	 */
	public static byte[] encodeDerSigValue(byte[] message, PublicKey publicKey) {
		// Concatenated form holds R and S each padded to the field byte size, e.g. 64 bytes for a
		// 256-bit key.
		int keyPairSize = EcTools.getKeyByteSize(publicKey) * 2;
		if (message.length <= keyPairSize) {
			// a signature not longer than both components together is taken as concatenated
			// (R, S); longer ones are assumed to be DER encoded already
			int pointSize = message.length / 2;
			// Leading zero byte keeps R and S positive when their top bit is set. The buffer is
			// reused for S, overwriting all but that zero.
			byte[] part = new byte[pointSize + 1];
			System.arraycopy(message, 0, part, 1, pointSize);
			BigInteger r = new BigInteger(part);
			System.arraycopy(message, pointSize, part, 1, pointSize);
			BigInteger s = new BigInteger(part);
			ASN1SequenceHolder seq = new ASN1SequenceHolder();
			seq.addChild(new ASN1Integer(r));
			seq.addChild(new ASN1Integer(s));
			try {
				return ASN1Tools.toByteArray(new ASN1Encodable[] { seq });
			} catch (IOException e) {
				throw new IllegalArgumentException(e.getLocalizedMessage(), e);
			}
		}
		return message;
	}

	/**
	 * Calculate the size of the two DER encoded integers (R, S) of a signature.
	 * 
	 * @param publicKey
	 * @return upper estimate of the DER encoded size of both integers, without the enclosing
	 *         sequence tag and length
	 */
	public static int getExpectedSignatureSize(PublicKey publicKey) {
		// each Integer having tag, length and possible leading zero = 3 bytes
		return EcTools.getKeyByteSize(publicKey) * 2 + 6;
	}

	/**
	 * If the input decodes as a wrapped digest, its inner bytes are verified; otherwise the input
	 * is taken as the raw digest.
	 */
	private static byte[] getMessage(byte[] originalMessage) {
		try {
			final IDigest digest = DigestTools.decode(originalMessage);
			return digest.getBytes();
		} catch (Exception e) {
			return originalMessage;
		}
	}

	/**
	 * Check whether given signature is valid.
	 * 
	 * @param signature
	 * @param publicKey
	 * @param params
	 * @param message
	 * @return
	 * @throws GeneralSecurityException
	 */
	public static boolean validate(byte[] signature, PublicKey publicKey, AlgorithmParameterSpec params,
			byte[] message) throws GeneralSecurityException {
		// The message here is either a digest of the real message (when using "NONEwithECDSA"
		// special algorithm) or the actual message wrapped in a digest. In the latter case we extract
		// the message contained in the digest
		byte[] bytes = getMessage(message);

		// NONEwithECDSA signs the given bytes without hashing, so the caller must already supply a
		// digest.
		Signature jcaSignature = Signature.getInstance("NONEwithECDSA", "BC");
		jcaSignature.initVerify(publicKey);
		jcaSignature.update(bytes);
		// The provider expects DER, so plain (R, S) signatures are converted first.
		byte[] derSigValue = encodeDerSigValue(signature, publicKey);
		return jcaSignature.verify(derSigValue);
	}

	private EcdsaTools() {
		super();
	}

}

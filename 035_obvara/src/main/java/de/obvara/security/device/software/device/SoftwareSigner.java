/*
 * Signer that holds a private key in memory and signs by running the encoded digest through an RSA
 * cipher in encrypt mode with that key. The cipher is looked up by the "BC" provider name. Both
 * results and security failures come back as already finished conversations rather than being
 * thrown. The constructor starts authentication at once and ignores any failure.
 */
package de.obvara.security.device.software.device;

import de.obvara.security.algorithm.rsa.RsaTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSingleSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Collection;

import javax.crypto.Cipher;

/**
 * An {@link ISigner} based on a software handled private key.
 * 
 */
public class SoftwareSigner extends CommonSingleSigner {

	/**
	 * Digest names this signer reports as usable; unlike the factory default list, it also
	 * includes MD5.
	 */
	final static public Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList(new String[] { "MD5",
					"SHA-1",
					"SHA-256",
					"SHA-384",
					"SHA-512",
					"RIPEMD160",
					"RIPEMD256" });

	private final PrivateKey privateKey;

	public SoftwareSigner(CommonDevice device, PrivateKey privateKey)
			throws ObjectCreationException {
		super(device);
		this.privateKey = privateKey;
		try {
			// Authentication is attempted at construction and its result is waited for; any
			// exception is swallowed, so the signer is still created.
			authenticate().get();
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	protected IConversation<ISignatureData> basicSignSingle(
			IToBeSignedData toBeSignedData) {
		try {
			Cipher rsaCipher = RsaTools.lookupRSACipher("BC");
			// The input is the already encoded digest, so no hashing happens here; the private key
			// turns it into the raw signature bytes.
			rsaCipher.init(Cipher.ENCRYPT_MODE, getPrivateKey());
			byte[] signedBytes = rsaCipher.doFinal(toBeSignedData
					.getEncodedDigest());
			return Conversation.completed(SignatureData.create(signedBytes));
		} catch (GeneralSecurityException e) {
			// Security errors are wrapped and returned as a failed conversation, so callers get no
			// exception from this method.
			return Conversation.failed(new SecurityApplicationException(e));
		}
	}

	@Override
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return null;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public boolean isBasic() {
		return true;
	}

}

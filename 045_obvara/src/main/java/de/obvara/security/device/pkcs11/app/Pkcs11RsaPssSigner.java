/*
 * RSA-PSS signer: sign hands the precomputed hash to CKM_RSA_PKCS_PSS with parameters chosen from
 * the digest's algorithm name, and initializeAlgorithmParameterSpec records a matching Java
 * PSSParameterSpec on the signer. Hash, MGF1 variant and salt length all follow the same hash.
 */
package de.obvara.security.device.pkcs11.app;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.EncryptionAlgorithm;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.pkcs11.device.Pkcs11Device;
import de.obvara.tools.digest.IDigest;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.parameters.RSAPkcsPssParameters;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.io.IOException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

public class Pkcs11RsaPssSigner extends Pkcs11Signer {

	public Pkcs11RsaPssSigner(Pkcs11Device device, PrivateKey privateKey, IX509PublicKeyCertificate certificate) {
		super(device, EncryptionAlgorithm.ALG_RSA, privateKey, certificate);
	}

	@Override
	protected void initializeAlgorithmParameterSpec(String hashAlgorithmName) {
		DigestAlgorithm digestAlgorithm = DigestAlgorithm.lookupAlgorithm(hashAlgorithmName);
		// A name that lookupAlgorithm does not know leaves the parameter spec unchanged.
		if (digestAlgorithm != null) {
			// MGF1 uses the same hash as the message, and the final argument 1 is the standard
			// trailer field.
			setAlgorithmParameterSpec(new PSSParameterSpec(digestAlgorithm.getName(),
					"MGF1",
					new MGF1ParameterSpec(digestAlgorithm.getName()),
					digestAlgorithm.getSize(),
					1));
		}
	}

	@Override
	protected byte[] sign(Session session, PrivateKey privateKey, IDigest digest) throws IOException, TokenException {
		// The name comes from the digest itself, so the mechanism matches the bytes being signed.
		Mechanism mechanism = createMechanism(digest.getAlgorithmName());
		session.signInit(mechanism, privateKey);
		return session.sign(digest.getBytes());
	}

	// arguments: hash mechanism code, MGF1 generator code, salt length in bits
	private Mechanism createMechanism(String algorithmName) {
		// Covers exactly the nine names in Pkcs11Signer's supported list; any other name throws
		// IllegalArgumentException, which is unchecked and so passes out of basicSignSingle
		// instead of becoming a failed conversation.
		return switch (algorithmName) {
		case "SHA-1" -> createMechanism(PKCS11Constants.CKM_SHA_1, PKCS11Constants.CKG_MGF1_SHA1, 160);
		case "SHA-224" -> createMechanism(PKCS11Constants.CKM_SHA224, PKCS11Constants.CKG_MGF1_SHA224, 224);
		case "SHA-256" -> createMechanism(PKCS11Constants.CKM_SHA256, PKCS11Constants.CKG_MGF1_SHA256, 256);
		case "SHA-384" -> createMechanism(PKCS11Constants.CKM_SHA384, PKCS11Constants.CKG_MGF1_SHA384, 384);
		case "SHA-512" -> createMechanism(PKCS11Constants.CKM_SHA512, PKCS11Constants.CKG_MGF1_SHA512, 512);
		// The SHA3 salt lengths in hex equal the decimal ones above: 0xe0 is 224 and 0x200 is 512.
		case "SHA3-224" -> createMechanism(PKCS11Constants.CKM_SHA3_224, PKCS11Constants.CKG_MGF1_SHA3_224, 0xe0);
		case "SHA3-256" -> createMechanism(PKCS11Constants.CKM_SHA3_256, PKCS11Constants.CKG_MGF1_SHA3_256, 0x100);
		case "SHA3-384" -> createMechanism(PKCS11Constants.CKM_SHA3_384, PKCS11Constants.CKG_MGF1_SHA3_384, 0x180);
		case "SHA3-512" -> createMechanism(PKCS11Constants.CKM_SHA3_512, PKCS11Constants.CKG_MGF1_SHA3_512, 0x200);
		default -> throw new IllegalArgumentException("Unsupported hash algorithm: " + algorithmName);
		};

	}

	private Mechanism createMechanism(long mechanism,
			long maskGenerationFunction,
			long saltBitLength) {
		Mechanism result = new Mechanism(PKCS11Constants.CKM_RSA_PKCS_PSS);
		// The salt length is converted from bits to bytes, so SHA-256 gives 256 / 8 = 32 bytes,
		// equal to the hash output size.
		result.setParameters(
				new RSAPkcsPssParameters(new Mechanism(mechanism), maskGenerationFunction, saltBitLength / 8));
		return result;
	}

}

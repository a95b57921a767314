/*
 * Signs a digest with the token's ECDSA mechanism and re-encodes the raw output as a DER
 * signature. sign passes the hash bytes to CKM_ECDSA, which returns r and s concatenated at equal
 * length; toDerFormat splits them and wraps both as INTEGERs in a SEQUENCE.
 */
package de.obvara.security.device.pkcs11.app;

import de.obvara.security.algorithm.common.EncryptionAlgorithm;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.pkcs11.device.Pkcs11Device;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.exception.UnreachableCodeError;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

public class Pkcs11EcSigner extends Pkcs11Signer {
	public Pkcs11EcSigner(Pkcs11Device device, PrivateKey privateKey, IX509PublicKeyCertificate certificate) {
		super(device, EncryptionAlgorithm.ALG_EC, privateKey, certificate);
	}

	@Override
	protected byte[] sign(Session session, PrivateKey privateKey, IDigest digest) throws IOException, TokenException {
		Mechanism mechanism = Mechanism.get(PKCS11Constants.CKM_ECDSA);
		session.signInit(mechanism, privateKey);
		byte[] signedData = session.sign(digest.getBytes());
		// PKCS#11 does not wrap the signed data in an ASN.1 structure, so add that
		return toDerFormat(signedData);
	}

	private byte[] toDerFormat(byte[] signedData) {

		// Both halves must be the same size, so an odd length cannot be split.
		if (signedData.length % 2 != 0) {
			throw new IllegalArgumentException("signature.length is odd, but must be even!");
		}

		// For a 64-byte output, bytes 0 to 31 become r and bytes 32 to 63 become s.
		byte[] part1 = Arrays.copyOfRange(signedData, 0, (signedData.length / 2));

		byte[] part2 = Arrays.copyOfRange(signedData,
				signedData.length / 2,
				signedData.length);

		try {
			return derSequence(asn1Integer(part1), asn1Integer(part2))
					.getEncoded();
		} catch (IOException e) {
			// Encoding an in-memory sequence is treated as unable to throw.
			throw new UnreachableCodeError(e);
		}
	}

	private ASN1Integer asn1Integer(byte[] b) {
		// Signum 1 reads the bytes as unsigned, so a leading byte of 0x80 or higher still yields a
		// positive integer.
		return new ASN1Integer(new BigInteger(1, b));
	}

	private DERSequence derSequence(ASN1Encodable... asn1Struct) {
		return new DERSequence(asn1Struct);
	}
}

package de.obvara.tr3110.pace;

import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tr3110.asn1.PublicKey;
import de.obvara.tr3110.asn1.PublicKeyECDH;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.security.spec.ECFieldFp;
import java.security.spec.EllipticCurve;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * The key agreement of PACE with generic mapping (TR-03110, elliptic curves): a mapping key pair maps the nonce to
 * a new generator, an ephemeral key pair on that generator agrees the shared secret with the card.
 * The sequence is setNonce, mapping key exchange, ephemeral key exchange, shared secret.
 */
public abstract class KeyAgreementFunction {

	/**
	 * Generic mapping and key agreement on an elliptic curve.
	 */
	public static class ECDH extends KeyAgreementFunction {

		private final X9ECParameters curve;

		private ECPoint generator;

		private ECPoint iccEphemeralPublicKey;

		private BigInteger ifdEphemeralPrivateKey;

		private ECPoint ifdEphemeralPublicKey;

		private final BigInteger ifdMappingPrivateKey;

		public ECDH(X9ECParameters curve) {
			this.curve = curve;
			// The mapping key pair is fixed at construction, so getIfdMappingPublicKeyData gives
			// the same point on every call.
			this.ifdMappingPrivateKey = createPrivateKey(curve.getN());
		}

		protected byte[] encode(ECPoint point) {
			// Uncompressed encoding: 04, then X, then Y, each field-length bytes.
			return point.getEncoded(false);
		}

		protected ECPoint decode(byte[] data) throws GeneralSecurityException {
			try {
				ECPoint point = curve.getCurve().decodePoint(data);
				// Points off the curve are rejected before use in any multiplication.
				if (!point.isValid()) {
					throw new InvalidKeyException("point not on curve");
				}
				// Normalized so the affine coordinates can be read.
				return point.normalize();
			} catch (IllegalArgumentException e) {
				// Encoding errors of decodePoint become InvalidKeyException, so callers handle
				// only GeneralSecurityException.
				throw new InvalidKeyException("invalid point encoding", e);
			}
		}

		@Override
		public byte[] getIccEphemeralPublicKeyCompressed() {
			// The card key's X coordinate, padded to field length; NullPointerException before
			// setIccEphemeralPublicKey.
			return fieldBytes(iccEphemeralPublicKey.getAffineXCoord().toBigInteger());
		}

		@Override
		protected byte[] getIccEphemeralPublicKeyData() {
			return encode(iccEphemeralPublicKey);
		}

		@Override
		protected byte[] getIfdEphemeralPublicKeyBytes() {
			return encode(ifdEphemeralPublicKey);
		}

		@Override
		public byte[] getIfdMappingPublicKeyData() {
			return encode(curve.getG().multiply(ifdMappingPrivateKey).normalize());
		}

		@Override
		public byte[] getSharedSecret() {
			// Needs setIccMappingPublicKey (our ephemeral key) and setIccEphemeralPublicKey first;
			// the secret is the X coordinate of K.
			ECPoint k = iccEphemeralPublicKey.multiply(ifdEphemeralPrivateKey).normalize();
			return fieldBytes(k.getAffineXCoord().toBigInteger());
		}

		private byte[] fieldBytes(BigInteger value) {
			// Ceiling of field bits / 8, e.g. 256 bits give 32 bytes and 521 bits give 66, so
			// leading zeros are kept.
			int length = (curve.getCurve().getFieldSize() + 7) / 8;
			return ByteArrayTools.toBytes(value, length);
		}

		@Override
		protected PublicKey toASN1(byte[] data) throws GeneralSecurityException {
			ECPoint point = decode(data);
			ECCurve c = curve.getCurve();
			// Builds a prime-field curve; all curves in DomainParameters are prime curves.
			EllipticCurve spec = new EllipticCurve(new ECFieldFp(c.getField().getCharacteristic()),
					c.getA().toBigInteger(), c.getB().toBigInteger());
			PublicKeyECDH key = PublicKeyECDH.FACTORY.createNew();
			key.setPublic(spec, new java.security.spec.ECPoint(point.getAffineXCoord().toBigInteger(),
					point.getAffineYCoord().toBigInteger()));
			return key;
		}

		@Override
		public void setIccEphemeralPublicKey(byte[] data) throws GeneralSecurityException {
			iccEphemeralPublicKey = decode(data);
		}

		@Override
		public void setIccMappingPublicKey(byte[] data) throws GeneralSecurityException {
			// H = card mapping key times our mapping private key; the new generator is G * nonce +
			// H.
			ECPoint h = decode(data).multiply(ifdMappingPrivateKey);
			// The nonce must be set first; with a null nonce getNonceValue throws
			// NullPointerException.
			generator = curve.getG().multiply(getNonceValue()).add(h).normalize();
			// The ephemeral pair is made only now, because it must lie on the mapped generator.
			ifdEphemeralPrivateKey = createPrivateKey(curve.getN());
			ifdEphemeralPublicKey = generator.multiply(ifdEphemeralPrivateKey).normalize();
		}
	}

	/**
	 * One shared generator for all key creation.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A random private key in [1, order - 1].
	 */
	protected static BigInteger createPrivateKey(BigInteger order) {
		BigInteger key;
		do {
			// Rejection sampling: draws bitLength(order) random bits and retries on 0 or >= order.
			// For a 256-bit order, each draw is a 256-bit value.
			key = new BigInteger(order.bitLength(), RANDOM);
		} while (key.signum() == 0 || key.compareTo(order) >= 0);
		return key;
	}

	private byte[] nonce;

	/**
	 * The compressed form of the card's ephemeral public key (Comp() of TR-03110).
	 */
	public abstract byte[] getIccEphemeralPublicKeyCompressed();

	/**
	 * The card's ephemeral public key as a public key object (without identifier).
	 */
	public PublicKey getIccEphemeralPublicKeyASN1() throws GeneralSecurityException {
		return toASN1(getIccEphemeralPublicKeyData());
	}

	protected abstract byte[] getIccEphemeralPublicKeyData();

	/**
	 * Our ephemeral public key as a public key object (without identifier).
	 */
	public PublicKey getIfdEphemeralPublicKeyASN1() throws GeneralSecurityException {
		return toASN1(getIfdEphemeralPublicKeyBytes());
	}

	protected abstract byte[] getIfdEphemeralPublicKeyBytes();

	/**
	 * Our ephemeral public key as sent to the card; available after the mapping.
	 */
	public byte[] getIfdEphemeralPublicKeyData() {
		// Before setIccMappingPublicKey the key is null and encoding it throws
		// NullPointerException.
		return getIfdEphemeralPublicKeyBytes();
	}

	/**
	 * Our mapping public key as sent to the card.
	 */
	public abstract byte[] getIfdMappingPublicKeyData();

	protected BigInteger getNonceValue() {
		// The nonce is read as an unsigned big-endian number.
		return new BigInteger(1, nonce);
	}

	/**
	 * The shared secret of the ephemeral key agreement.
	 */
	public abstract byte[] getSharedSecret();

	/**
	 * Set the card's ephemeral public key.
	 */
	public abstract void setIccEphemeralPublicKey(byte[] data) throws GeneralSecurityException;

	/**
	 * Set the card's mapping public key: maps the nonce to the new generator and creates our
	 * ephemeral key pair on it.
	 */
	public abstract void setIccMappingPublicKey(byte[] data) throws GeneralSecurityException;

	/**
	 * Set the decrypted nonce of the card.
	 */
	public void setNonce(byte[] nonce) {
		// Keeps the caller's array, not a copy; changes to it before the mapping change the
		// generator.
		this.nonce = nonce;
	}

	protected abstract PublicKey toASN1(byte[] data) throws GeneralSecurityException;
}

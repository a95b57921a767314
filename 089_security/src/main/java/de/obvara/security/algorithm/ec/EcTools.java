package de.obvara.security.algorithm.ec;

import de.obvara.tools.collection.ByteArrayTools;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public class EcTools {
	private static final BigInteger TWO = BigInteger.valueOf(2);
	private static final BigInteger THREE = BigInteger.valueOf(3);

	/**
	 * Accepts both a tagged X9.62 point and a bare concatenation of x and y. An odd length with a
	 * leading 4 is taken as tagged; an even length is split as is, even if it starts with 4, e.g.
	 * 65 bytes give two 32-byte coordinates after skipping the tag.
	 */
	public static ECPoint decodeECPointX9Uncompressed(byte[] encoded) {
		int offset = 1;
		if (encoded[0] != 4) {
			// malformed encoding without tag byte, assume even encoding
			offset = 0;
		} else {
			// well-formed encoding with tag byte, may be even or odd.
			if (encoded.length % 2 == 0) {
				offset = 0;
			}
		}
		// Any remainder byte from an odd untagged input is ignored.
		int numLength = (encoded.length - offset) / 2;
		byte[] xEnc = new byte[numLength];
		byte[] yEnc = new byte[numLength];
		System.arraycopy(encoded, offset, xEnc, 0, xEnc.length);
		System.arraycopy(encoded, (xEnc.length + offset), yEnc, 0, yEnc.length);
		// Coordinates are read as unsigned so a set top bit does not produce a negative value.
		return new ECPoint(new BigInteger(1, xEnc), new BigInteger(1, yEnc));
	}

	/**
	 * Encode a point on a prime field curve <code>curve</code> in X9.62 uncompressed format with
	 * leading 0x04 byte.
	 *
	 * @param curve
	 * @param point
	 * @return
	 */
	public static byte[] encodeECPointX9Uncompressed(EllipticCurve curve, ECPoint point) {
		// Both coordinates are padded to the field byte size so the result always has 1 + 2*size
		// bytes, e.g. 65 for a 256-bit curve.
		int qLength = getKeyByteSize(curve);
		byte[] xArr = ByteArrayTools.toBytes(point.getAffineX(), qLength);
		byte[] yArr = ByteArrayTools.toBytes(point.getAffineY(), qLength);
		byte[] result = new byte[1 + 2 * qLength];
		result[0] = 4;
		System.arraycopy(xArr, 0, result, 1, xArr.length);
		System.arraycopy(yArr, 0, result, 1 + qLength, yArr.length);
		return result;
	}

	/**
	 * Returns only the fixed-width x coordinate; no compression prefix byte is added.
	 */
	public static byte[] getCompressedPoint(EllipticCurve curve, ECPoint point) {
		int byteSize = getKeyByteSize(curve);
		BigInteger x = point.getAffineX();
		/*
		 * However BigInteger may have an additional byte to represent the sign bit. So we remove it
		 * by reading only size bytes.
		 */

		return ByteArrayTools.toBytes(x, byteSize);
	}

	/**
	 * @param ecParameterSpec
	 * @return
	 */
	public static int getKeyBitSize(ECParameterSpec ecParameterSpec) {
		EllipticCurve curve = ecParameterSpec.getCurve();
		return getKeyBitSize(curve);
	}

	public static int getKeyBitSize(EllipticCurve curve) {
		java.security.spec.ECField field = curve.getField();
		// Field size in bits serves as key size; for a prime field this is the bit length of p.
		return field.getFieldSize();
	}

	/**
	 * @param publicKey
	 * @return
	 */
	public static int getKeyBitSize(PublicKey publicKey) {
		final ECParameterSpec ecParameterSpec = ((ECPublicKey) publicKey).getParams();
		return getKeyBitSize(ecParameterSpec);
	}

	/**
	 * Get size of EC key in bytes.
	 * 
	 * @param ecParameterSpec
	 * @return
	 */
	public static int getKeyByteSize(ECParameterSpec ecParameterSpec) {
		return (getKeyBitSize(ecParameterSpec) + 7) / 8;
	}

	/**
	 * Get size of EC key in bytes.
	 * 
	 * @param curve
	 * @return
	 */
	public static int getKeyByteSize(EllipticCurve curve) {
		return (getKeyBitSize(curve) + 7) / 8;
	}

	/**
	 * Get size of EC key in bytes.
	 * 
	 * @param publicKey
	 * @return
	 */
	public static int getKeyByteSize(PublicKey publicKey) {
		return (getKeyBitSize(publicKey) + 7) / 8;
	}

	/**
	 * Return the ASN1 object identifier parameter of the EC curve used with <code>key</code>.
	 * 
	 * @param key
	 * @return The ASN1 oid to the curve parameters or null if key is not an ECPublicKey.
	 */
	public static String getSignatureCurve(PublicKey key) {
		if (key instanceof ECPublicKey) {
			byte[] encodedKey = key.getEncoded();
			// Assumes the key encodes as a SubjectPublicKeyInfo; the curve is read from the
			// algorithm parameters.
			SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(ASN1Sequence.getInstance(encodedKey));
			AlgorithmIdentifier algid = spki.getAlgorithm();
			if ((algid != null) && algid.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
				// The cast requires a named curve; explicit curve parameters would not be an
				// object identifier.
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) algid.getParameters();
				return oid.toString();
			}
		}
		return null;
	}

	/**
	 * Check whether g * s = w.
	 * 
	 * @param curve
	 * @param g
	 * @param keyPair
	 * @return true if keyPair is consistent with given parameters.
	 */
	public static boolean isOnCurve(EllipticCurve curve, ECPoint g, KeyPair keyPair) {
		// g * s = w
		ECPublicKey publicKey = (ECPublicKey) keyPair.getPublic();
		ECPrivateKey privateKey = (ECPrivateKey) keyPair.getPrivate();
		// Recomputes the public point from the private scalar and compares it with the stored one.
		ECPoint refPublicKey = opMultiply(curve, g, privateKey.getS());
		return publicKey.getW().equals(refPublicKey);
	}

	/**
	 * Elliptic curve point addition: a + b (mod p). The additive identity is the point at
	 * infinity.
	 *
	 * @param curve
	 * @param a
	 * @param b
	 * @return
	 */
	public static ECPoint opAdd(EllipticCurve curve, ECPoint a, ECPoint b) {
		// handle neutral element 0
		if (a == ECPoint.POINT_INFINITY) {
			return b;
		} else if (b == ECPoint.POINT_INFINITY) {
			return a;
		}
		// Only prime field curves are supported; a binary field curve fails this cast.
		final BigInteger p = ((ECFieldFp) curve.getField()).getP();

		// Equal x means either the same point, needing the doubling formula, or a point and its
		// negation; the chord formula would divide by zero here.
		if (a.getAffineX().equals(b.getAffineX())) {

			if (a.getAffineY().equals(b.getAffineY())) {
				// handle a = b
				return opTwice(curve, a);
			}

			// a + (-a) has the same x coordinate, but different y coordinates. The EC group rule
			// states that the addition gives the neutral point at infinity
			return ECPoint.POINT_INFINITY;
		}

		// a + b: y2 - y1 / x2 - x1 (mod p)
		BigInteger subY = b.getAffineY().subtract(a.getAffineY()).mod(p);
		BigInteger subX = b.getAffineX().subtract(a.getAffineX()).mod(p);
		// z: y2 - y1 * inverse(x2 - x1) (mod p)
		final BigInteger gamma = subY.multiply(subX.modInverse(p)).mod(p);
		BigInteger x3 = gamma.multiply(gamma).subtract(a.getAffineX()).subtract(b.getAffineX()).mod(p);
		BigInteger y3 = gamma.multiply(a.getAffineX().subtract(x3)).subtract(a.getAffineY()).mod(p);
		return new ECPoint(x3, y3);

	}

	/**
	 * Elliptic curve point multiplication: point * k (mod p)
	 *
	 * @param curve
	 * @param point
	 * @param k
	 * @return
	 */
	public static ECPoint opMultiply(EllipticCurve curve, ECPoint point, BigInteger k) {
		// multiplying infinite
		if (point == ECPoint.POINT_INFINITY) {
			return ECPoint.POINT_INFINITY;
		}

		// multiply by the zero element
		if (k.signum() == 0) {
			return ECPoint.POINT_INFINITY;
		}

		// Right-to-left double-and-add: bit i of k adds point*2^i. Example: k=5 (binary 101) adds
		// P and 4P.
		ECPoint q = ECPoint.POINT_INFINITY;
		int t = k.bitLength();

		for (int i = 0; i < t; i++) {

			if (k.testBit(i)) {
				q = opAdd(curve, q, point);
			}

			point = opTwice(curve, point);
		}

		return q;
	}

	/**
	 * Elliptic curve point time two: (point * 2) (mod p)
	 *
	 * @param curve
	 * @param point
	 * @return
	 */
	public static ECPoint opTwice(EllipticCurve curve, ECPoint point) {
		// 2 times the point at infinite
		if (point == ECPoint.POINT_INFINITY) {
			return ECPoint.POINT_INFINITY;
		}

		// if y is zero
		if (point.getAffineY().signum() == 0) {
			return ECPoint.POINT_INFINITY;
		}

		final BigInteger p = ((ECFieldFp) curve.getField()).getP();
		// Tangent slope numerator 3x^2 + a; the curve's b coefficient is not needed.
		BigInteger numerator = point.getAffineX().multiply(point.getAffineX()).multiply(THREE).add(curve.getA()).mod(p);
		BigInteger denominator = point.getAffineY().multiply(TWO).mod(p);
		// gamma
		final BigInteger gamma = numerator.multiply(denominator.modInverse(p)).mod(p);
		BigInteger x3 = gamma.multiply(gamma).subtract(point.getAffineX().multiply(TWO)).mod(p);
		BigInteger y3 = gamma.multiply(point.getAffineX().subtract(x3)).subtract(point.getAffineY()).mod(p);
		return new ECPoint(x3, y3);
	}

	/**
	 * Ensures a leading tag byte using the same odd/even rule as decoding, so the output always
	 * has odd length.
	 */
	public static byte[] sanitizeECPointX9Uncompressed(byte[] encoded) {
		if (encoded[0] != 4) {
			// malformed encoding without tag byte, assume even encoding
			return ByteArrayTools.concat(new byte[] { 4 }, encoded);
		}
		// well-formed encoding with tag byte, may be even or odd.
		if (encoded.length % 2 == 0) {
			return ByteArrayTools.concat(new byte[] { 4 }, encoded);
		}
		return encoded;
	}

}

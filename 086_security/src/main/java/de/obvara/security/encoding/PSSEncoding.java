/*
 * Implements the PSS encoding. basicEncode turns a message hash into a fixed-length block made of
 * a masked salt block, a hash and a 0xbc trailer. basicMatch unmasks such a block and checks a
 * given hash against it. Both operations, and the mask generator they call, share one configured
 * digester and reset it between uses, so a digester must be set first. The salt length defaults to
 * the digest length.
 */
package de.obvara.security.encoding;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;
import java.util.Random;

/**
 * An implementation/representation of the PSS encoding mechanism as described
 * in PKCS#1
 * <p>
 * Expensive to create and reuse instances to increase performance. Instances
 * are not thread safe.
 */
public class PSSEncoding extends AbstractEncoding {

	static public final String NAME = "EMSA-PSS";

	/**
	 * Eight zero bytes, hashed ahead of the message hash and the salt when forming the hash that
	 * the block embeds.
	 */
	private static byte[] ZEROES = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Salt length is taken from the spec.
	 */
	static public IEncoding createFrom(final AlgorithmParameterSpec paramSpec)
			throws GeneralSecurityException {
		// Only PSSParameterSpec is accepted; any other spec, including null, raises
		// InvalidAlgorithmParameterException.
		if (paramSpec instanceof PSSParameterSpec) {
			PSSParameterSpec spec = (PSSParameterSpec) paramSpec;
			PSSEncoding encoding = new PSSEncoding();
			encoding.setDigester(DigestTools.createDigester(spec
					.getDigestAlgorithm()));
			encoding.setSaltLength(spec.getSaltLength());
			return encoding;
		}
		throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec "
				+ paramSpec + " not supported");
	}

	static public PSSParameterSpec createPSSParameterSpec(final String name) {
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(name);
		// Uses MGF1 with the same digest and trailer field 1; the salt length is whatever size the
		// algorithm reports.
		return new PSSParameterSpec(algorithm.getCanonicalName(), "MGF1",
				new MGF1ParameterSpec(algorithm.getCanonicalName()),
				algorithm.getSize(), 1);
	}

	private SecureRandom random = CryptoTools.createSecureRandom();

	/**
	 * -1 is a sentinel meaning "use the digest length"; getSaltLength resolves it.
	 */
	private int saltLength = -1;

	private int trailerField = 1;

	private byte[] salt;

	private IDigester digester;

	/**
	 * Cached from the digester in setDigester. It stays 0 until a digester is set, and all the
	 * length arithmetic below depends on it.
	 */
	private int digestLength;

	public PSSEncoding() {
		super();
	}

	@Override
	protected byte[] basicDecode(final byte[] image) throws IOException {
		// Decoding returns the input unchanged; PSS blocks are verified through basicMatch, not
		// reversed.
		return image;
	}

	@Override
	protected byte[] basicEncode(byte[] image) throws IOException {
		// A DER-wrapped digest is unwrapped to its raw hash bytes before the length check.
		if (isDerEncoded()) {
			image = DigestTools.decode(image).getBytes();
		}
		if (getDigestLength() != image.length) {
			throw new IllegalArgumentException("wrong hash");
		}
		// The block needs room for the hash, the salt, a 0x01 separator and the trailer. Example:
		// a 32-byte digest with a 32-byte salt needs at least 521 bits.
		if (getIntendedLengthBits() < 8 * getDigestLength() + 8
				* getSaltLength() + 9) {
			throw new IllegalArgumentException("encoding error");
		}
		byte[] salt = getSalt();
		// The digester is reset because the mask function and earlier calls reuse it; the hash
		// covers the zero prefix, the message hash and the salt, in that order.
		getDigester().reset();
		getDigester().digestUpdate(new ByteArrayInputStream(ZEROES));
		getDigester().digestUpdate(new ByteArrayInputStream(image));
		getDigester()
				.digestUpdate(new ByteArrayInputStream(salt, 0, getSaltLength()));
		byte[] hash = getDigester().digestFinal().getBytes();
		// Mask that clears the surplus high bits of the first byte. Example: 2047 bits in 256
		// bytes gives 255 >>> 1 = 127, which clears the top bit.
		int value = 255 >>> (8 * getIntendedLengthBytes()
				- getIntendedLengthBits());
		// Data block layout is zero padding, then a 0x01 byte, then the salt. Example: a 256-byte
		// block with 32-byte digest and salt gives a db length of 223, with 0x01 at index 190 and
		// the salt at 191 to 222.
		byte[] db = new byte[getIntendedLengthBytes() - getDigestLength() - 1];
		db[db.length - getSaltLength() - 1] = 1;
		System.arraycopy(salt, 0, db, db.length - getSaltLength(),
				getSaltLength());
		byte[] dbMask = maskGeneratorFunction(hash, db.length);
		for (int i = 0; i != dbMask.length; i++) {
			db[i] ^= dbMask[i];
		}
		db[0] &= value;
		// Final block is the masked data block, then the hash, then the trailer byte: 223 + 32 + 1
		// = 256 in the example.
		byte[] result = new byte[getIntendedLengthBytes()];
		System.arraycopy(db, 0, result, 0, db.length);
		System.arraycopy(hash, 0, result, db.length, getDigestLength());
		result[result.length - 1] = getTrailerByte();
		return result;
	}

	@Override
	protected boolean basicMatch(byte[] image, byte[] encoded)
			throws IOException {
		if (isDerEncoded()) {
			image = DigestTools.decode(image).getBytes();
		}
		// The trailer is checked first; a mismatch is reported as an IOException, not as a false
		// result.
		if ((encoded[encoded.length - 1] & 0xff) != 0xbc) {
			throw new IOException("invalid encoding, 0xbc trailer expected");
		}
		int es = encoded.length;
		int z = encoded[0] & 0xff;
		int v = 0;
		// count the leading zero bits of the first byte (at most 7)
		for (v = 0; (z & ((byte) (128 >>> v))) == 0; v++) {
			if (v == 7) {
				break;
			}
		}
		// Splits the block into the masked data block and the embedded hash; the hash is the seed
		// that unmasks the data block, mirroring basicEncode.
		byte[] db = new byte[es - getDigestLength() - 1];
		byte[] hMatch = new byte[getDigestLength()];
		System.arraycopy(encoded, 0, db, 0, db.length);
		System.arraycopy(encoded, db.length, hMatch, 0, hMatch.length);
		byte[] dbMask = maskGeneratorFunction(hMatch, db.length);
		for (int i = 0; i < db.length; i++) {
			db[i] ^= dbMask[i];
		}
		// Clears as many high bits as were found zero in the first encoded byte, so mask bits
		// there cannot break the padding check.
		db[0] &= (255 >>> v);
		// Every byte before the 0x01 separator must be zero. Example: a 256-byte block with
		// 32-byte digest and salt checks indices 0 to 189, then expects 0x01 at 190.
		for (int i = 0; i < es - getDigestLength() - getSaltLength() - 2; i++) {
			if (db[i] != 0) {
				throw new IOException("invalid encoding, 0x00 expected");
			}
		}
		if (db[es - getDigestLength() - getSaltLength() - 2] != 1) {
			throw new IOException("invalid encoding, 0x01 expected");
		}
		// The salt is read from the end of the data block, so the configured salt length must
		// equal the one used when encoding.
		byte[] salt = new byte[getSaltLength()];
		System.arraycopy(db, db.length - getSaltLength(), salt, 0,
				getSaltLength());
		getDigester().reset();
		getDigester().digestUpdate(new ByteArrayInputStream(ZEROES));
		getDigester().digestUpdate(new ByteArrayInputStream(image));
		getDigester().digestUpdate(new ByteArrayInputStream(salt));
		// Succeeds only when hashing the zero prefix, the given hash and the recovered salt
		// reproduces the embedded hash.
		return Arrays.equals(hMatch, getDigester().digestFinal().getBytes());
	}

	public IDigester getDigester() {
		return digester;
	}

	protected int getDigestLength() {
		return digestLength;
	}

	@Override
	public String getName() {
		return NAME;
	}

	protected SecureRandom getRandom() {
		return random;
	}

	protected byte[] getSalt() {
		// Without a fixed salt from setSalt, each call draws fresh random bytes; a salt length of
		// zero yields an empty array without using the generator.
		if (salt == null) {
			Random random = getRandom();
			// If setRandom cleared the generator, a new one is created for this call only.
			if (random == null) {
				random = CryptoTools.createSecureRandom();
			}
			byte[] salt = new byte[getSaltLength()];
			if (getSaltLength() != 0) {
				random.nextBytes(salt);
			}
			return salt;
		} else {
			return salt;
		}
	}

	/**
	 * The length of the random salt value.
	 */
	public int getSaltLength() {
		if (saltLength == -1) {
			return getDigestLength();
		}
		return saltLength;
	}

	protected byte getTrailerByte() {
		return (byte) 0xbc;
	}

	/**
	 * The trailer field associated with the encoding operation.
	 */
	protected int getTrailerField() {
		return trailerField;
	}

	/**
	 * Return a mask generated from the input byte array.
	 * 
	 * @param z
	 *            the input byte array to be used to generate the mask.
	 * @param length
	 *            the length of the mask required.
	 */
	protected byte[] maskGeneratorFunction(final byte[] z, final int length)
			throws IOException {
		// Concatenates digests of the seed followed by a 4-byte big-endian counter, and truncates
		// the last one. Example: length 223 with a 32-byte digest runs (223 + 31) / 32 = 7 rounds,
		// and the last round copies 31 bytes.
		byte[] mask = new byte[length];
		byte[] counter = new byte[4];
		int index = 0;
		// Resets the shared digester, so a caller must finish any hash in progress before calling
		// this.
		getDigester().reset();
		for (int i = 0; i < (length + getDigestLength() - 1)
				/ getDigestLength(); i++) {
			getDigester().digestUpdate(new ByteArrayInputStream(z));
			counter = ByteArrayTools.toBytesBigEndian(i, 4);
			getDigester().digestUpdate(new ByteArrayInputStream(counter));
			IDigest digest = getDigester().digestFinal();
			int l = getDigestLength();
			if (l > (length - index)) {
				l = length - index;
			}
			System.arraycopy(digest.getBytes(), 0, mask, index, l);
			index += l;

		}
		return mask;
	}

	public void setDigester(final IDigester digester) {
		this.digester = digester;
		// The digest length is captured here and sets every layout size, so the digester must be
		// set before encoding or matching.
		digestLength = digester.getDigestLength();
	}

	protected void setRandom(final SecureRandom random) {
		this.random = random;
	}

	protected void setSalt(final byte[] salt) {
		this.salt = salt;
	}

	/**
	 * The length of the random salt value.
	 * 
	 * @param saltLength
	 */
	public void setSaltLength(final int saltLength) {
		this.saltLength = saltLength;
	}

	protected void setTrailerField(final int trailerField) {
		this.trailerField = trailerField;
	}

}

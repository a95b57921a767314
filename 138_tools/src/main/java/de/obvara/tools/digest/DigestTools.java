package de.obvara.tools.digest;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

/**
 * Creation of {@link IDigester} and {@link IDigest} objects and conversion of
 * digests to and from their DER DigestInfo encoding.
 */
public class DigestTools {

	/**
	 * Converts an {@link IDigest} to and from its encoded form.
	 */
	public interface IDigestCodec {

		/**
		 * The digest encoded in {@code bytes}.
		 * 
		 * @param bytes
		 * @return The digest
		 * @throws IOException
		 */
		public IDigest decode(byte[] bytes) throws IOException;

		/**
		 * The encoded form of {@code digest}.
		 * 
		 * @param digest
		 * @return The encoded digest
		 * @throws IOException
		 */
		public byte[] encode(IDigest digest) throws IOException;
	}

	/**
	 * The DER DigestInfo codec based on BouncyCastle.
	 */
	static class DefaultDigestCodec implements IDigestCodec {

		@Override
		public IDigest decode(byte[] bytes) throws IOException {
			ASN1Primitive object;
			try {
				object = ASN1Primitive.fromByteArray(bytes);
			} catch (IOException | RuntimeException e) {
				throw new IOException("not a valid DigestInfo", e); //$NON-NLS-1$
			}
			if (!(object instanceof ASN1Sequence)) {
				throw new IOException("not a valid DigestInfo"); //$NON-NLS-1$
			}
			try {
				DigestInfo info = DigestInfo.getInstance(object);
				ASN1ObjectIdentifier oid = info.getAlgorithmId().getAlgorithm();
				String name = new DefaultAlgorithmNameFinder()
						.getAlgorithmName(oid);
				return createDigest(normalizeName(name), info.getDigest());
			} catch (RuntimeException e) {
				throw new IOException("not a valid DigestInfo", e); //$NON-NLS-1$
			}
		}

		@Override
		public byte[] encode(IDigest digest) throws IOException {
			AlgorithmIdentifier aid = new DefaultDigestAlgorithmIdentifierFinder()
					.find(normalizeName(digest.getAlgorithmName()));
			if (aid == null) {
				throw new IOException("unknown digest algorithm " //$NON-NLS-1$
						+ digest.getAlgorithmName());
			}
			if (aid.getParameters() == null) {
				aid = new AlgorithmIdentifier(aid.getAlgorithm(),
						DERNull.INSTANCE);
			}
			return new DigestInfo(aid, digest.getBytes()).getEncoded("DER"); //$NON-NLS-1$
		}
	}

	private static IDigestCodec digestCodec = new DefaultDigestCodec();

	/**
	 * A digest with {@code bytes} and no known algorithm.
	 * 
	 * @param bytes
	 * @return The digest
	 */
	public static IDigest createDigest(byte[] bytes) {
		return new Digest(null, bytes);
	}

	/**
	 * The digest for a loosely typed value: a digest as it is, the DER DigestInfo encoding as bytes
	 * or Base64 text; null for null.
	 * 
	 * @throws IOException
	 *             when the value is no digest
	 */
	public static IDigest createDigest(Object value) throws IOException {
		if (value == null) {
			return null;
		}
		if (value instanceof IDigest) {
			return (IDigest) value;
		}
		if (value instanceof byte[]) {
			return decode((byte[]) value);
		}
		if (value instanceof String) {
			try {
				return decode(java.util.Base64.getMimeDecoder().decode((String) value));
			} catch (IllegalArgumentException e) {
				throw new IOException("no digest: " + value, e);
			}
		}
		throw new IOException("no digest: " + value);
	}

	/**
	 * A digest with {@code bytes} computed by {@code algorithmName}.
	 * 
	 * @param algorithmName
	 * @param bytes
	 * @return The digest
	 */
	public static IDigest createDigest(String algorithmName, byte[] bytes) {
		return new Digest(algorithmName, bytes);
	}

	/**
	 * A new {@link IDigester} for the algorithm {@code algorithmName} (a JCA
	 * name like "SHA-256" or "SHA256", or an OID).
	 * 
	 * @param algorithmName
	 * @return A new {@link IDigester}
	 * @throws NoSuchAlgorithmException
	 */
	public static IDigester createDigester(String algorithmName)
			throws NoSuchAlgorithmException {
		if (algorithmName == null) {
			throw new NoSuchAlgorithmException("no digest algorithm"); //$NON-NLS-1$
		}
		String name = algorithmName;
		if (isOID(name)) {
			String found = new DefaultAlgorithmNameFinder()
					.getAlgorithmName(new ASN1ObjectIdentifier(name));
			if (found != null && !found.equals(name)) {
				name = found;
			}
		}
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(name);
		} catch (NoSuchAlgorithmException e) {
			String normalized = normalizeName(name);
			try {
				md = MessageDigest.getInstance(normalized);
			} catch (NoSuchAlgorithmException e2) {
				md = MessageDigest.getInstance(normalized,
						new org.bouncycastle.jce.provider.BouncyCastleProvider());
			}
			name = normalized;
		}
		return new JcaDigester(name, md);
	}

	/**
	 * A new SHA-1 {@link IDigester}.
	 * 
	 * @return A new SHA-1 {@link IDigester}
	 */
	public static IDigester createDigesterSHA1() {
		try {
			return createDigester("SHA-1"); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The digest encoded as DER DigestInfo in {@code bytes}.
	 * 
	 * @param bytes
	 * @return The digest
	 * @throws IOException
	 */
	public static IDigest decode(byte[] bytes) throws IOException {
		return getDigestCodec().decode(bytes);
	}

	/**
	 * The digest of the remaining content of {@code is}; the stream is not
	 * closed.
	 * 
	 * @param digester
	 * @param is
	 * @return The digest
	 * @throws IOException
	 */
	public static IDigest digest(IDigester digester, InputStream is)
			throws IOException {
		digester.reset();
		digester.digestUpdate(is);
		return digester.digestFinal();
	}

	public static synchronized IDigestCodec getDigestCodec() {
		return digestCodec;
	}

	private static boolean isOID(String name) {
		return name.matches("[0-2](\\.[0-9]+)+"); //$NON-NLS-1$
	}

	/**
	 * The JCA form of a digest algorithm name: "SHA256" and "sha-256" become
	 * "SHA-256".
	 * 
	 * @param name
	 * @return The normalized name
	 */
	static String normalizeName(String name) {
		if (name == null) {
			return null;
		}
		String upper = name.toUpperCase(Locale.ROOT);
		if (upper.matches("SHA[0-9]+")) { //$NON-NLS-1$
			String bits = upper.substring(3);
			return "1".equals(bits) ? "SHA-1" : "SHA-" + bits; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (upper.matches("SHA3[0-9]+")) { //$NON-NLS-1$
			return "SHA3-" + upper.substring(4); //$NON-NLS-1$
		}
		if (upper.equals("RIPEMD-160")) { //$NON-NLS-1$
			return "RIPEMD160"; //$NON-NLS-1$
		}
		return upper;
	}

	/**
	 * Set the codec used by {@link #decode(byte[])} and
	 * {@link IDigest#getEncoded()}.
	 * 
	 * @param codec
	 */
	public static synchronized void setDigestCodec(IDigestCodec codec) {
		digestCodec = codec;
	}

	private DigestTools() {
		super();
	}
}

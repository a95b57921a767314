package de.obvara.tools.ntp.auth;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.net.DatagramPacket;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * For authentication, the NTP server and each client need to have a shared secret key. The key identifier field
 * contains an integer. The Message Authentication Code is produced by hashing the shared secret and the NTP packet
 * contents.
 */
public abstract class DigestAuthenticator implements INTPAuthenticator, IElementConfigurable, IElementSerializable {

	/**
	 * Reads "keyAlgorithm" to pick the subclass, then lets it configure itself from the same
	 * element; an unknown or missing algorithm becomes a ConfigurationException.
	 */
	public static INTPAuthenticator create(IElement element) throws ConfigurationException {
		final String algorithm = ElementTools.getString(element, "keyAlgorithm", null);
		INTPAuthenticator result = null;
		try {
			result = create(algorithm);
		} catch (final NoSuchAlgorithmException e) {
			throw new ConfigurationException(e.getMessage(), e);
		}
		if (result instanceof IElementConfigurable) {
			((IElementConfigurable) result).configure(element);
		}
		return result;
	}

	/**
	 * Only the exact names "MD5" and "SHA1" are accepted; matching is case sensitive and null is
	 * rejected.
	 */
	public static INTPAuthenticator create(String algorithm) throws NoSuchAlgorithmException {
		DigestAuthenticator result = null;
		if ("MD5".equals(algorithm)) {
			result = new MD5Authenticator();
		} else if ("SHA1".equals(algorithm)) {
			result = new SHA1Authenticator();
		} else {
			throw new NoSuchAlgorithmException("Unsupported algorithm: " + algorithm);
		}
		return result;
	}

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Internally used - Converts a byte into an int
	 * 
	 * @param b
	 *            The byte to convert to an unsigned int
	 * @return The byte as integer
	 */
	protected static final int ui(byte b) {
		// Masks off sign extension, so for example byte -1 gives 255 rather than -1.
		int i = (int) b & 0xff;
		return i;
	}

	/**
	 * The authenticator key identifier
	 */
	private int keyId;

	/**
	 * The authenticator key identifier as a Bigendian byte array, cached
	 */
	private byte[] keyIdEncoded;

	/**
	 * The Authenticator secret
	 */
	private String secret;

	/**
	 * ctor
	 */
	protected DigestAuthenticator() {
		super();
	}

	/**
	 * ctor
	 */
	protected DigestAuthenticator(int keyId, String secret) {
		super();
		this.keyId = keyId;
		this.secret = secret;
	}

	/***
	 * Verifies the packet MAC
	 * 
	 * @param packet
	 *            The Packet to check
	 */
	@Override
	public void authenticatePacket(DatagramPacket packet) throws IOException {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.debug("Verifying NTP packet MAC (expected key id: " + getKeyId() + ", expected algorithm: "
					+ getDigestAlgorithm() + ")");
		}
		// Expected layout: 48 byte NTP header, then a 4 byte big-endian key id, then the MAC, so
		// the key id sits at bytes 48 to 51.
		int off = 48;
		int len = 4;
		if (packet.getLength() < off + len) {
			throw new IOException("key id missing");
		}
		byte[] dEncoded = new byte[len];
		System.arraycopy(packet.getData(), packet.getOffset() + off, dEncoded, 0, len);
		int keyId = byteToInt(dEncoded);
		// A reply signed with another key id is rejected before any digest is computed.
		if (keyId != getKeyId()) {
			throw new IOException("unexpected key id: " + keyId);
		}

		// The MAC covers only the 48 header bytes, matching what createSendPacket signs for a
		// plain 48 byte request.
		byte[] original = new byte[off];
		System.arraycopy(packet.getData(), packet.getOffset(), original, 0, off);
		byte[] calc = calculateMac(original, getKey(), getDigestAlgorithm());
		// The MAC length comes from the computed digest, 16 bytes for MD5 or 20 for SHA1, so a
		// reply must be at least 68 or 72 bytes.
		if (packet.getLength() < off + len + calc.length) {
			throw new IOException("mac missing");
		}
		byte[] given = new byte[calc.length];
		System.arraycopy(packet.getData(), packet.getOffset() + off + len, given, 0, calc.length);
		if (!Arrays.equals(given, calc)) {
			throw new IOException("invalid mac");
		} else {
			if (Log.isLoggable(Level.DEBUG)) {
				Log.debug("NTP packet successfully authenticated");
			}
		}
	}

	/***
	 * Converts a 32bits Bigendian byte array into a 32bits signed
	 * integer
	 * 
	 * @param bytes
	 *            A byte array of 4 bytes (32 bits)
	 * @return The int value represented by the logical Bigendian array
	 */
	private int byteToInt(byte[] bytes) {
		// Big-endian decode, for example bytes 00 00 01 02 give 258.
		return (ui(bytes[0]) << 24) | (ui(bytes[1]) << 16) | (ui(bytes[2]) << 8) | (ui(bytes[3]));
	}

	/**
	 * The MAC is the digest of key bytes followed by data bytes, a plain prefix of the key with no
	 * HMAC construction.
	 */
	protected byte[] calculateMac(byte[] data, byte[] key, String algorithm) throws IOException {
		byte[] dataWithKey = new byte[key.length + data.length];
		System.arraycopy(key, 0, dataWithKey, 0, key.length);
		System.arraycopy(data, 0, dataWithKey, key.length, data.length);
		IDigest result;
		try {
			result = DigestTools.createDigester(algorithm).digest(dataWithKey);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		return result.getBytes();
	}

	/***
	 * Configures the Authenticator
	 * 
	 * @param element
	 *            The Configuration element
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Missing attributes leave key id -1 and a null secret.
		setKeyId(ElementTools.getInt(element, "keyId", -1));
		setSecret(ElementTools.getString(element, "secret", null));
	}

	/***
	 * Creates a receive packet large enough for the key id and the MAC
	 */
	@Override
	public DatagramPacket createReceivePacket(DatagramPacket packet) throws IOException {
		int macLen = getMacLength();
		// Room for the request-sized buffer plus 4 key id bytes plus the MAC, for example 48 + 4 +
		// 16 = 68 bytes for MD5.
		byte[] buff = new byte[packet.getData().length + getKeyIdEncoded().length + macLen];
		return new DatagramPacket(buff, buff.length);
	}

	/***
	 * Adds the Authentication data to the packet
	 * <p>
	 * 
	 * @param packet
	 *            The Packet to send
	 */
	@Override
	public DatagramPacket createSendPacket(DatagramPacket packet) throws IOException {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.debug("Computing NTP packet MAC (key id: " + getKeyId() + ", algorithm: " + getDigestAlgorithm() + ")");
		}
		byte[] enc = getKeyIdEncoded();
		byte[] original = new byte[packet.getLength()];
		System.arraycopy(packet.getData(), packet.getOffset(), original, 0, packet.getLength());
		byte[] mac = calculateMac(original, getKey(), getDigestAlgorithm());

		// Output layout is original packet, key id, then MAC, the same order authenticatePacket
		// expects.
		byte[] combinedData = new byte[original.length + enc.length + mac.length];
		System.arraycopy(original, 0, combinedData, 0, original.length);
		int offset = original.length;
		System.arraycopy(enc, 0, combinedData, offset, enc.length);
		offset += enc.length;
		System.arraycopy(mac, 0, combinedData, offset, mac.length);
		DatagramPacket out = new DatagramPacket(combinedData, combinedData.length);
		out.setAddress(packet.getAddress());
		out.setPort(packet.getPort());
		if (Log.isLoggable(Level.DEBUG)) {
			Log.debug("MAC attached");
		}
		return out;
	}

	protected abstract String getDigestAlgorithm();

	protected abstract byte[] getKey();

	/**
	 * Gets the Authenticator key identifier
	 * 
	 * @return The key
	 */
	public int getKeyId() {
		return keyId;
	}

	/**
	 * The Authenticator key identifier as a Bigendian encoded byte array
	 * 
	 * @return The BigEndian encoded keyId
	 */
	public byte[] getKeyIdEncoded() {
		// Cached on first use and never refreshed, so calling setKeyId after this leaves the sent
		// key id stale.
		if (keyIdEncoded == null) {
			keyIdEncoded = intToBytes(getKeyId());
		}
		return keyIdEncoded;
	}

	protected abstract int getMacLength();

	/**
	 * The Authenticator secret
	 * 
	 * @return The secret
	 */
	public String getSecret() {
		return secret;
	}

	/***
	 * Converts a 32bits signed integer into a 32bits Bigendian byte array
	 * 
	 * @param num
	 *            A 32bits signed integer
	 * @return The 32bits integer represented as a Bigendian byte array
	 */
	private byte[] intToBytes(int num) {
		byte[] bytes = new byte[4];
		// Fills from the last byte backward; the unsigned shift keeps negative ids correct, so -1
		// becomes FF FF FF FF.
		for (int i = 3; i >= 0; i--) {
			bytes[i] = (byte) (num & 0xff);
			num >>>= 8;
		}
		return bytes;
	}

	/**
	 * @param element
	 * @throws ElementSerializationException
	 */
	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("keyAlgorithm", getDigestAlgorithm());
		element.setAttributeValue("keyId", String.valueOf(getKeyId()));
		element.setAttributeValue("secret", getSecret());
	}

	/**
	 * Sets the NTP server authentication key identifier
	 * 
	 * @param keyId
	 *            The key identifier to set.
	 */
	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	/**
	 * The secret for authenticator
	 * 
	 * @param secret
	 *            The secret to set.
	 */
	public void setSecret(String secret) {
		this.secret = secret;
	}

}

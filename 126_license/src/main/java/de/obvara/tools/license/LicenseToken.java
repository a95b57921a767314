/*
 * Holds a token's version and creation timestamp and converts them to and from a nested TLV byte
 * form: a root element 0x00 whose template carries element 0x01 with one version byte and element
 * 0x02 with an eight-byte little-endian timestamp. createFromBase64 decodes text and hands the
 * bytes to parse, while createNew stamps a fresh token with the current time. encrypt and decrypt
 * both just return toByteArray.
 */
package de.obvara.tools.license;

import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tlv.common.SimpleElement;
import de.obvara.tools.tlv.common.SimpleInputStream;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.IOException;
import java.security.Key;
import java.util.Iterator;

public class LicenseToken {

	/**
	 * Decode a base64 encoded String to a new {@link LicenseToken}.
	 */
	static public LicenseToken createFromBase64(String value) throws LicenseException {
		// Empty input yields null instead of an exception, so callers must check the result.
		if (StringTools.isEmpty(value)) {
			return null;
		}
		try {
			byte[] buffer = Base64.decode(value);
			LicenseToken token = new LicenseToken();
			token.parse(buffer);
			return token;
		} catch (LicenseException le) {
			throw le;
		} catch (Exception e) {
			throw new LicenseException("error parsing license token", e);
		}
	}

	static public LicenseToken createNew() throws LicenseException {
		LicenseToken token = new LicenseToken();
		token.setVersion(0);
		token.setTimestamp(System.currentTimeMillis());
		return token;
	}

	private int version;
	private long timestamp;

	protected LicenseToken() {
		super();
	}

	/**
	 * Currently returns the plain encoding; the key is not used.
	 * 
	 * @param key
	 * @return The data structure
	 */
	public byte[] decrypt(Key key) {
		return toByteArray();
	}

	/**
	 * Currently returns the plain encoding; the key is not used.
	 * 
	 * @param key
	 * @return The data structure
	 */
	public byte[] encrypt(Key key) {
		return toByteArray();
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final int getVersion() {
		return version;
	}

	/**
	 * Parse a token from a byte array
	 * 
	 * @param buffer
	 * @throws LicenseException
	 */
	protected void parse(byte[] buffer) throws LicenseException {
		try {
			SimpleInputStream is = new SimpleInputStream(buffer, 0, buffer.length);
			TlvElement element = is.readElement();
			if (element == null) {
				throw new LicenseException("empty license token");
			}
			if (element.getIdentifier() == 0x00) {
				for (Iterator iter = element.getTemplate().iterator(); iter.hasNext();) {
					TlvElement element1 = (TlvElement) iter.next();
					switch (element1.getIdentifier()) {
					case 0x01:
						// Only the first value byte is read and it widens with sign, so a version
						// written as 200 comes back as -56 after the round trip through the (byte)
						// cast in toByteArray.
						setVersion(element1.getValue()[0]);
						break;
					case 0x02:
						// Reads exactly eight bytes from offset 0 in little-endian order,
						// mirroring toBytesLittleEndian in toByteArray.
						setTimestamp(ByteArrayTools.toLittleEndianLong(element1.getValue(), 0,
								8));
						break;
					// A child element with any identifier other than 0x01 or 0x02 rejects the
					// whole token.
					default:
						throw new LicenseException(
								"unknown token type " + element1.getIdentifier());
					}
					element = is.readElement();
				}
			} else {
				throw new LicenseException("unknown token type " + element.getIdentifier());
			}
		} catch (IOException e) {
			throw new LicenseException("error parsing license token", e);
		}
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final void setVersion(int version) {
		this.version = version;
	}

	protected byte[] toByteArray() {
		TlvTemplate template = new TlvTemplate();
		// Encoding order here is version then timestamp, each as a child of the 0x00 root, which
		// is the only layout parse accepts.
		template.addElement(new SimpleElement(0x01, new byte[] { (byte) getVersion() }));
		template.addElement(new SimpleElement(0x02, ByteArrayTools.toBytesLittleEndian(getTimestamp(), 8)));
		SimpleElement root = new SimpleElement(0x00, template.getEncoded());
		return root.getEncoded();
	}

}

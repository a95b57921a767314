/*
 * Holds a certificate reference as three text parts: a two-character country code, a holder
 * mnemonic and a five-character sequence number. The byte constructor splits the input into these
 * parts, and getEncoded joins them again. equals and hashCode both use the joined bytes, so two
 * references are equal when their joined bytes match, however the parts were split.
 */
package de.obvara.tr3110.asn1;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CertificateReference {

	/**
	 * Country code, the first two characters of the reference.
	 */
	private String countryCode = "";

	/**
	 * The holder mnemonic, the characters between country code and sequence
	 * number.
	 */
	private String holderMnemonic = "";

	/**
	 * The sequence number, the last five characters of the reference.
	 */
	private String sequenceNumber = "";

	private int hash;

	public CertificateReference(byte[] contents) {
		super();

		// ISO-8859-1 maps each byte to one char, so string indices equal byte offsets. The 13
		// bytes DETESTAT00001 give DE, TESTAT and 00001; with 2 to 6 bytes only the country code
		// is set.
		String temp = new String(contents, StandardCharsets.ISO_8859_1);

		if (temp.length() >= 2) {
			this.countryCode = temp.substring(0, 2);
		}

		if (temp.length() >= 7) {
			this.holderMnemonic = temp.substring(2, temp.length() - 5);
			this.sequenceNumber = temp.substring(temp.length() - 5);
		}
	}

	public CertificateReference(String countryCode, String holderMnemonic,
			String sequenceNumber) throws IOException {
		super();
		this.countryCode = countryCode;
		this.holderMnemonic = holderMnemonic;
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof CertificateReference)) {
			return false;
		}

		return Arrays.equals(getEncoded(),
				((CertificateReference) other).getEncoded());
	}

	public String getCountryCode() {
		return countryCode;
	}

	public byte[] getEncoded() {
		String temp = countryCode + holderMnemonic + sequenceNumber;
		return temp.getBytes(StandardCharsets.ISO_8859_1);
	}

	public String getHolderMnemonic() {
		return holderMnemonic;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	@Override
	public int hashCode() {
		// cached hash over the encoded bytes
		int h = hash;
		// Zero marks a hash not yet computed, so a hash that comes out as zero is recomputed on
		// every call.
		if (h == 0) {
			byte[] value = getEncoded();

			for (int i = 0; i < value.length; i++) {
				h = 31 * h + value[i];
			}
			hash = h;
		}
		return h;
	}

	@Override
	public String toString() {
		return countryCode + "-" + holderMnemonic + "-" + sequenceNumber;
	}
}

package de.obvara.cloudsuite.gears.password.service;

/**
 * Transfer form of an encrypted value, carrying only its encoded string.
 */
public class DtoEncryptedValue {

	/**
	 * A null input yields null, so callers must allow for a missing result.
	 */
	public static DtoEncryptedValue create(String value) {
		if (value == null) {
			return null;
		}
		DtoEncryptedValue encodedString = new DtoEncryptedValue();
		encodedString.setEncodedString(value);
		return encodedString;
	}

	private String encodedString;

	public String getEncodedString() {
		return encodedString;
	}

	public void setEncodedString(String encodedString) {
		this.encodedString = encodedString;
	}
}

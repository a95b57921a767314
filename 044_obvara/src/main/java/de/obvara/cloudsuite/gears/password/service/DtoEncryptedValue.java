/*
 * Wraps an encoded string in a bean for the JSON responses; create returns null for a null input
 * rather than an empty wrapper.
 */
package de.obvara.cloudsuite.gears.password.service;

public class DtoEncryptedValue {

	public static DtoEncryptedValue create(String value) {
		if (value == null) {
			return null;
		}
		DtoEncryptedValue encryptedValue = new DtoEncryptedValue();
		encryptedValue.setEncodedString(value);
		return encryptedValue;
	}

	private String encodedString;

	public String getEncodedString() {
		return encodedString;
	}

	public void setEncodedString(String encodedString) {
		this.encodedString = encodedString;
	}
}

/*
 * Carries an encryption request as two strings: the plain value to encrypt and the value that
 * selects the cryptdec to use.
 */
package de.obvara.cloudsuite.gears.password.service;

public class RequestEncrypt {
	private String plainValue;
	private String cryptDec;

	public String getCryptDec() {
		return cryptDec;
	}

	public String getPlainValue() {
		return plainValue;
	}

	public void setCryptDec(String cryptDec) {
		this.cryptDec = cryptDec;
	}

	public void setPlainValue(String plainValue) {
		this.plainValue = plainValue;
	}

}

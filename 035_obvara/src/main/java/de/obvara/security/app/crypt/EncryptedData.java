/*
 * Describes encrypted data: a locator plus the cipher used, given as an OID, an optional display
 * name, raw parameter bytes and an optional key agreement. The constructors set only the locator
 * and the OID. The other fields are set later through setters, and arrays are stored and returned
 * as passed.
 */
package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

/**
 * Default implementation of an {@link IEncryptedData}
 */
public class EncryptedData implements IEncryptedData {

	private ILocator locator;

	private String algorithmOID;
	
	private String algorithmName;

	private IKeyAgreement keyAgreement;

	private byte[] algorithmParameters;

	public EncryptedData(ILocator pLocator) {
		super();
		locator = pLocator;
	}

	public EncryptedData(ILocator pLocator, String pAlgorithmOID) {
		super();
		locator = pLocator;
		algorithmOID = pAlgorithmOID;
	}

	@Override
	public String getAlgorithmName() {
		// With no name set, the OID doubles as the name. For example, an OID x with no name makes
		// toString print "x(x)", and with neither set it prints "null(null)".
		if (algorithmName == null) {
			return getAlgorithmOID();
		}
		return algorithmName;
	}

	@Override
	public String getAlgorithmOID() {
		return algorithmOID;
	}

	@Override
	public byte[] getAlgorithmParameters() {
		return algorithmParameters;
	}

	public IKeyAgreement getKeyAgreement() {
		return keyAgreement;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

	public void setAlgorithmName(String pAlgorithmName) {
		algorithmName = pAlgorithmName;
	}

	public void setAlgorithmParameters(byte[] pAlgorithmParameters) {
		algorithmParameters = pAlgorithmParameters;
	}

	public void setKeyAgreement(IKeyAgreement pKeyAgreement) {
		keyAgreement = pKeyAgreement;
	}
	
	@Override
	public String toString() {
		return getAlgorithmName() + "(" + getAlgorithmOID() + ")";
	}

}

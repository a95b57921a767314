/*
 * Generates elliptic-curve key pairs on the prime192v1 named curve through the BC provider. Each
 * call builds a new generator seeded from CryptoTools' secure random source.
 */
package de.obvara.security.certificate.creation;

import de.obvara.tools.crypto.CryptoTools;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECParameterSpec;

public class ECKeyPairGenerator implements IKeyPairGenerator {

	private int keySize = 1024;

	/**
	 * Create a KeyPairGenerator with default parameters.
	 * 
	 */
	public ECKeyPairGenerator() {
		super();
	}

	public ECKeyPairGenerator(int keySize) {
		super();
		this.keySize = keySize;
	}

	public KeyPair generateKeyPair() throws GeneralSecurityException {
		ECParameterSpec ecSpec = ECNamedCurveTable
				.getParameterSpec("prime192v1");
		// Requires the BC provider to be registered; otherwise a GeneralSecurityException reaches
		// the caller.
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "BC");
		g.initialize(ecSpec, CryptoTools.createSecureRandom());
		return g.generateKeyPair();

	}

	public int getKeySize() {
		return keySize;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}
}

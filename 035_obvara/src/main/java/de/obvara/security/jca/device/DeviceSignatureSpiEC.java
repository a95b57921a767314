/*
 * Elliptic-curve device signature engine that keeps all signing logic of DeviceSignatureSpi and
 * only narrows which keys engineInitSign accepts.
 */
package de.obvara.security.jca.device;

import de.obvara.tools.digest.IDigester;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

public class DeviceSignatureSpiEC extends DeviceSignatureSpi {

	public DeviceSignatureSpiEC(IDigester digester)
			throws GeneralSecurityException {
		super(digester);
	}

	@Override
	protected void checkPrivateKey(PrivateKey privateKey)
			throws InvalidKeyException {
		// Any other key, including null, fails this instanceof test and raises
		// InvalidKeyException.
		if (!(privateKey instanceof DevicePrivateKeyEC)) {
			throw new InvalidKeyException("Invalid key " + privateKey);
		}
	}

}

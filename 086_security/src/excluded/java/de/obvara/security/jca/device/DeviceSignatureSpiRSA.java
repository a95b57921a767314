package de.obvara.security.jca.device;

import de.obvara.tools.digest.IDigester;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

/**
 * A JCA {@link java.security.SignatureSpi} for RSA keys held by a device.
 * <p>
 * Only keys of type {@link DevicePrivateKeyRSA} are accepted.
 * </p>
 * 
 */
public class DeviceSignatureSpiRSA extends DeviceSignatureSpi {
	public DeviceSignatureSpiRSA(IDigester digester) throws GeneralSecurityException {
		super(digester);
	}

	@Override
	protected void checkPrivateKey(PrivateKey privateKey) throws InvalidKeyException {
		if (privateKey instanceof DevicePrivateKeyRSA) {
			return;
		}
		throw new InvalidKeyException("Invalid key " + privateKey); //$NON-NLS-1$
	}
}

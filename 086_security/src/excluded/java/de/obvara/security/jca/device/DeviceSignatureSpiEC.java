package de.obvara.security.jca.device;

import de.obvara.tools.digest.IDigester;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

/**
 * A JCA {@link java.security.SignatureSpi} for EC keys held by a device.
 * <p>
 * Only keys of type {@link DevicePrivateKeyEC} are accepted.
 * </p>
 * 
 */
public class DeviceSignatureSpiEC extends DeviceSignatureSpi {
	public DeviceSignatureSpiEC(IDigester digester) throws GeneralSecurityException {
		super(digester);
	}

	@Override
	protected void checkPrivateKey(PrivateKey privateKey) throws InvalidKeyException {
		if (privateKey instanceof DevicePrivateKeyEC) {
			return;
		}
		throw new InvalidKeyException("Invalid key " + privateKey); //$NON-NLS-1$
	}
}

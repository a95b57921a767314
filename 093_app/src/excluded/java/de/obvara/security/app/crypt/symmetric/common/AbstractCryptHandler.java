/*
 * Base for symmetric crypt handlers on a device. The display label is the algorithm name, and
 * support is decided by running a real encryption on a small probe payload.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * basic crypt algorithm supporting ISymmetricCryptHandler interface
 * 
 */
abstract public class AbstractCryptHandler extends CommonSecurityApplication
		implements ISymmetricCryptHandler {

	/**
	 * Probe input used only by isSupported. The ciphertext produced from it is discarded.
	 */
	private static final byte[] TEST_BYTES = { 1, 2, 3, 4, 5 };

	protected AbstractCryptHandler(CommonDevice device)
			throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getLabel() {
		return getAlgorithmName();
	}

	/**
	 * Any exception from the probe, checked or unchecked, counts as unsupported. Nothing from the
	 * probe is kept.
	 */
	@Override
	public boolean isSupported() {
		// supported if a test encryption succeeds
		try {
			encrypt(TEST_BYTES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}

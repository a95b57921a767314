/*
 * Gives symmetric crypt handlers a label equal to the algorithm name, the publish code prefix
 * "crypt", and a support check based on a real trial encryption.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Basic implementation of {@link ISymmetricCryptHandler}
 */
public abstract class AbstractCryptHandler extends CommonSecurityApplication
		implements ISymmetricCryptHandler {

	private static final byte[] TEST_BYTES = new byte[] { 1, 2, 3, 4, 5 };

	protected AbstractCryptHandler(CommonDevice device)
			throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getLabel() {
		return getAlgorithmName();
	}

	@Override
	protected String getPublishCodePrefix() {
		return "crypt";
	}

	@Override
	public boolean isSupported() {
		// Any exception from encrypting the five test bytes counts as unsupported, whatever its
		// cause, and nothing is logged here.
		try {
			encrypt(TEST_BYTES);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}

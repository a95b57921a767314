package de.obvara.security.device.processor;

import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.tools.factory.CommonInstantiatingFactory;

/**
 * Common basic implementation for a factory of {@link IDecryptor} instances.
 */
public abstract class CommonDecryptorFactory<T extends IDecryptor> extends
		CommonInstantiatingFactory<T> {

	/**
	 * Reports the interface rather than the concrete subclass, so callers see every product of
	 * this factory as an IDecryptor.
	 */
	public Class getResultType() {
		return IDecryptor.class;
	}

}

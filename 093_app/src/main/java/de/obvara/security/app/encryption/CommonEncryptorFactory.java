package de.obvara.security.app.encryption;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.common.CommonDevice;

/**
 * Common base of the factories creating {@link IEncryptor} applications on a device.
 */
public abstract class CommonEncryptorFactory<D extends CommonDevice, T extends CommonEncryptor>
		extends CommonSecurityApplicationFactory<D, T> {

	protected CommonEncryptorFactory() {
		super();
	}

	/**
	 * The result type is the interface, since the concrete encryptor depends on the key.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Class<T> getResultType() {
		// The raw cast is needed because IEncryptor.class is no Class<T>; callers get the
		// interface, not the concrete T.
		return (Class) IEncryptor.class;
	}

}

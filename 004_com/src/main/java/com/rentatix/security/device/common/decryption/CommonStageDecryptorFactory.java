/*
 * Base for factories that instantiate stage decryptors; whatever decryptor type a subclass builds,
 * the factory reports IStageDecryptor as its result type.
 */
package com.rentatix.security.device.common.decryption;

import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.tools.factory.CommonInstantiatingFactory;

abstract public class CommonStageDecryptorFactory<T extends IDecryptor> extends CommonInstantiatingFactory<T> {

	@Override
	public Class getResultType() {
		return IStageDecryptor.class;
	}
}

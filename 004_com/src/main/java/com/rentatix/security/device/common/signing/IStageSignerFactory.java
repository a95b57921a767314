package com.rentatix.security.device.common.signing;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Factory for stage signers that also supplies a presentation label.
 */
public interface IStageSignerFactory<T> extends IFactory<T>, IPresentationSupport {

	/**
	 * @return True, if PKCS#1 is supported
	 */
	public boolean supportsPkcs1();

}

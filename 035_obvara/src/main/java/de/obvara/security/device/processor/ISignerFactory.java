/*
 * Factory contract for signers that also carries presentation support and reports whether PKCS#1
 * signing is supported.
 */
package de.obvara.security.device.processor;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.presentation.IPresentationSupport;

public interface ISignerFactory<T> extends IFactory<T>,
		IPresentationSupport {

	boolean supportsPkcs1();

}

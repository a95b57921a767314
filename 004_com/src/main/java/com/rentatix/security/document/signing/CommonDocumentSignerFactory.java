/*
 * Abstract base for signer factories that fixes the produced result type to IDocumentSigner.
 */
package com.rentatix.security.document.signing;

import de.obvara.processor.document.common.CommonDocumentProcessorFactory;

public abstract class CommonDocumentSignerFactory extends
		CommonDocumentProcessorFactory implements IDocumentSignerFactory {

	@Override
	public Class getResultType() {
		return IDocumentSigner.class;
	}

}

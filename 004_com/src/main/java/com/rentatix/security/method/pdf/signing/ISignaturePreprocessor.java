/*
 * Marks processors that prepare signing, with "signer" as their argument key.
 */
package com.rentatix.security.method.pdf.signing;

import de.obvara.processor.model.IProcessor;

public interface ISignaturePreprocessor extends IProcessor {
	public static final String ARG_SIGNER = "signer"; //$NON-NLS-1$
}

/*
 * Common type for processors that take the container under signatureContainer.
 */
package com.rentatix.security.app.validation;

import de.obvara.processor.model.IProcessor;

public interface ISignatureContainerProcessor extends IProcessor {
	public final static String ARG_SIGNATURE_CONTAINER = "signatureContainer";
}

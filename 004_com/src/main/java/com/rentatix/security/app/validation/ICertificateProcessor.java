package com.rentatix.security.app.validation;

import de.obvara.processor.model.IProcessor;

/**
 * Processor whose input is one certificate passed under ARG_CERTIFICATE.
 */
public interface ICertificateProcessor<T> extends IProcessor<T> {
	/**
	 * The certificate that is processed.
	 */
	public static final String ARG_CERTIFICATE = "certificate"; //$NON-NLS-1$
}

package de.obvara.security.processor.validation;

import de.obvara.processor.model.IProcessor;

/**
 * A generic interface for certificate based processing.
 * 
 *
 * @param <T>
 *            The result type of the processor
 */
public interface ICertificateProcessor<T> extends IProcessor<T> {

	/**
	 * Argument key under which the certificate to process is passed.
	 */
	final static public String ARG_CERTIFICATE = "certificate";

}

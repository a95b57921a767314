package de.obvara.security.processor.validation;

import de.obvara.processor.model.IProcessor;
import de.obvara.security.validation.IVSOCSP;

/**
 * A validator for a single OCSPRequest.
 * <p>
 * This interface allows a specific OCSP client implementation to be integrated.
 */
public interface IOCSPValidator extends IProcessor<IVSOCSP> {

	/**
	 * Argument key for the certificate whose status the OCSP request asks for.
	 */
	public final static String ARG_CERTIFICATE = "certificate";

	/**
	 * The referenceDate at which the OCSP response should be valid.
	 */
	public final static String ARG_REFERENCE_DATE = "referenceDate";

}

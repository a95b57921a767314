package de.obvara.security.processor.validation;

import de.obvara.processor.document.standard.IDocumentProcessor;

/**
 * A processor that validates the signatures of a
 * {@link ISignatureCapableDocument}.
 */
public interface IDocumentValidator extends IDocumentProcessor {

	/**
	 * Argument keys understood by document validators.
	 */
	final public static String ARG_DOCUMENTVALIDATOR = "documentValidator";

	final public static String ARG_FORCE_VALIDATION = "forceValidation";

	final public static String ARG_BLOCK = "block";

}

package com.rentatix.security.document.validation;

import de.obvara.processor.document.model.IDocumentProcessor;

public interface IDocumentValidator extends IDocumentProcessor {

	public static final String ARG_DOCUMENTVALIDATOR = "documentValidator";
	public static final String ARG_FORCE_VALIDATION = "forceValidation";

	/**
	 * boolean parameter to decide if the validation should block the current
	 * thread (default)
	 */
	public static final String ARG_BLOCK = "block";

}

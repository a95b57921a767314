package com.rentatix.security.document.validation;

/**
 * An object providing access to an {@link ISignedDocument}.
 * 
 */
public interface ISignedDocumentProvider {

	/**
	 * Get the {@link ISignedDocument} instance attached to this structure.
	 * 
	 * @return The signedDocument attached to this structure
	 */
	public ISignedDocument getSignedDocument();
}

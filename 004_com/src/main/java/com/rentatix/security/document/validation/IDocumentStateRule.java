/*
 * Contract for turning a signed document into its derived validation state.
 */
package com.rentatix.security.document.validation;

public interface IDocumentStateRule {
	public IVSSignedDocument createState(ISignedDocument sourceState);
}

/*
 * Declares one accessor that returns an ISignedDocument.
 */
package de.obvara.security.document.validation;

public interface ISignedDocumentProvider {

	ISignedDocument getSignedDocument();
}

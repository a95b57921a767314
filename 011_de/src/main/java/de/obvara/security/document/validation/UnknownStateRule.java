/*
 * Ignores the signatures and returns a new VSDocument with increaseState(2) applied.
 * SignedDocument falls back to this rule for unrecognised rule names.
 */
package de.obvara.security.document.validation;

import de.obvara.tools.message.IMessageBundle;

public class UnknownStateRule implements IDocumentStateRule {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public IVSDocument createState(ISignedDocument signedDocument) {
		VSDocument state = VSDocument.create(signedDocument);
		state.increaseState(2);
		return state;
	}
}

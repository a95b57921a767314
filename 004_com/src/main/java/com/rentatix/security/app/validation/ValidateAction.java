/*
 * Starts a full revalidation of the signed document in the current context through the document
 * validator factory; the action is enabled only for a present, unchanged signed document.
 */
package com.rentatix.security.app.validation;

import com.rentatix.security.document.validation.DocumentValidatorFactory;
import com.rentatix.security.document.validation.ISignedDocument;

import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

public class ValidateAction extends SignedDocumentAction {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public final static String ID = "validate";

	public ValidateAction() {
		this(null);
	}

	public ValidateAction(Object context) {
		super(ID, context);
		setLabel(Msg.getMessage("ValidateAction.label"));
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		ISignedDocument sdoc = extractSignedDocument(call);
		// Disabled when the signed document reports itself as changed.
		return sdoc != null && !sdoc.isChanged();
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// Assumes isEnabled held; a missing signed document makes sdoc.getDocument() throw
		// NullPointerException.
		ISignedDocument sdoc = extractSignedDocument(call);
		Args args = Args.create();
		ArgTools.putPath(args, "document", sdoc.getDocument());
		// Passes block=false and forceValidation FULL; perform ignores the validator's return
		// value and always returns null.
		ArgTools.putPath(args, "block", false);
		ArgTools.putPath(args, "forceValidation", EnumForceValidationLevel.FULL);
		FunctorTools.perform(DocumentValidatorFactory.ID, args);

		return null;
	}
}

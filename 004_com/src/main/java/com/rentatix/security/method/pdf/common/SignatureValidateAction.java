/*
 * Action that starts full validation of the document in the current viewer. It is enabled only
 * when the selection resolves to a signed signature field. perform does not use the field. It
 * hands the viewer's document to the validator functor with forced full validation and block set
 * to false, then returns the document.
 */
package com.rentatix.security.method.pdf.common;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.security.document.validation.DocumentValidatorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.processor.document.model.IViewer;
import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;

public class SignatureValidateAction extends SignatureFieldAction {
	public static final String ID = "SignatureValidateAction";

	public SignatureValidateAction(Object registry) {
		super(ID, registry);
		setLabel(Msg.getMessage("SignatureValidateAction.label")); //$NON-NLS-1$
	}

	protected IDocument getDocument(final IFunctorCall call) {
		// The call's processor must be an IViewer, or this cast throws.
		IViewer processor = (IViewer) WidgetContributionTools
				.getProcessor(call);
		return processor.getDocument();
	}

	public boolean isEnabled(IFunctorCall call) {
		PDAFSignatureField field = getField(call);
		return field != null && field.isSigned();
	}

	public Object perform(final IFunctorCall call) {
		IDocument document = getDocument(call);
		Args args = Args.create();
		args.put("forceValidation", EnumForceValidationLevel.FULL);
		args.put("block", Boolean.FALSE);
		args.put("document", document);
		try {
			FunctorTools.perform(DocumentValidatorFactory.ID, args);
		} catch (FunctorException e) {
			// On a validator failure the stack trace goes to standard error, and the document is
			// still returned as on success.
			e.printStackTrace();
		}
		return document;
	}
}

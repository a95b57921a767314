/*
 * Action that starts the document signing wizard, enabled only when the current application
 * subject is a document processor holding a document and at least one digest signer factory is
 * available. Each constructed instance replaces the static one that get() returns.
 */
package com.rentatix.security.app.signing;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;

import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

/**
 * An action to trigger the signature wizard.
 */
public class SignatureAction extends Action {

	private static SignatureAction INSTANCE;

	/**
	 * @return The instance for the entire application.
	 */
	public static SignatureAction get() {
		return INSTANCE;
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Instantiate a new signature action.
	 */
	public SignatureAction() {
		super();
		// Until the first instance is constructed, get() returns null.
		INSTANCE = this;
	}

	@Override
	public boolean isChecked(IFunctorCall functorCall) {
		return false;
	}

	@Override
	public boolean isEnabled(IFunctorCall functorCall) {
		IApplicationSubject subject = ApplicationTools.getApplicationSubject();
		if (subject instanceof IDocumentProcessor) {
			if (((IDocumentProcessor) subject).getDocument() != null) {
				return isSignerAvailable();
			}
		}
		return false;
	}

	protected boolean isSignerAvailable() {
		// No digest signer factories means the action stays disabled even when a document is open.
		return SignatureEnvironment.get().getDigestSignerFactories().length > 0;
	}

	@Override
	public Object perform(IFunctorCall functorCall) {
		SignatureTools.performSignatureWizard(functorCall);
		touch();
		return null;
	}

}

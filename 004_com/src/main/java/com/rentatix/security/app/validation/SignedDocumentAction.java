package com.rentatix.security.app.validation;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.security.document.validation.ISignedDocument;
import com.rentatix.security.document.validation.ISignedDocumentProvider;

import de.obvara.tools.action.Action;
import de.obvara.tools.functor.IFunctorCall;

/**
 * An abstract {@link Action} that understands signed documents as their context.
 * <p>
 */
abstract public class SignedDocumentAction extends Action {
	/**
	 * Base for actions whose widget context is an ISignedDocumentProvider.
	 */
	public SignedDocumentAction(String id, Object context) {
		super(id, context);
	}

	/**
	 * extract the actually signed {@link ISignedDocument} document from the context.
	 * <p>
	 * The result may be <code>null</code> if no such document is available.
	 * 
	 * @param call
	 * 
	 * @return a {@link ISignedDocument}
	 */
	protected ISignedDocument extractSignedDocument(IFunctorCall call) {
		// Throws ClassCastException if the context is not a provider and NullPointerException if
		// it is null.
		return ((ISignedDocumentProvider) WidgetContributionTools.getContext(call))
				.getSignedDocument();
	}

}

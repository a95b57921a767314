/*
 * Shows the validation details of the signed document in the current context, with the dialog
 * parented to the shell of the context's component when the context provides one.
 */
package com.rentatix.security.app.validation;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.security.document.validation.ISignedDocument;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.IComponentProvider;

public class ShowValidationDetailsAction extends SignedDocumentAction {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public final static String ID = "details";

	public ShowValidationDetailsAction() {
		this(null);
	}

	public ShowValidationDetailsAction(Object context) {
		super(ID, context);
		setLabel(Msg.getMessage("ShowValidationDetailsAction.label"));
	}

	/**
	 * Returns null when the context is not an IComponentProvider; getShellOrDefault then receives
	 * null.
	 */
	protected IComponent extractComponent(IFunctorCall call) {
		Object o = WidgetContributionTools.getContext(call);
		if (o instanceof IComponentProvider) {
			return (IComponent) ((IComponentProvider) o).getComponent();
		}
		return null;
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		ISignedDocument sdoc = extractSignedDocument(call);
		// Enabled only when the context supplies a signed document.
		return sdoc != null && sdoc.size() >= 0;
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		IComponent component = extractComponent(call);
		// Assumes a signed document is present, as isEnabled checks; invoked without one, this
		// throws NullPointerException.
		ValidationTools.showState(extractSignedDocument(call).getState(),
				SWTStageTools.getShellOrDefault(component), true);
		return null;
	}
}

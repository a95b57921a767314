/*
 * Base for actions that work on a validation state: getState reads it from the call's "state"
 * argument or, failing that, from the first element of the target widget's selection, and
 * isEnabled enables the action only when one is found.
 */
package com.rentatix.security.app.validation;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.common.ui.ISelection;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.action.Action;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

public abstract class ValidationStateAction extends Action {

	public static final String ARG_STATE = "state"; //$NON-NLS-N$

	protected final static IMessageBundle Msg = PACKAGE.Messages;

	protected ValidationStateAction(String id, Object label) {
		super(id, label);
	}

	protected IValidationState getState(IFunctorCall call) {
		Object state = call.getArgs().get(ARG_STATE);
		if (state == null) {
			// fall back to the current selection of the target widget
			ISelection target = (ISelection) WidgetContributionTools.getTarget(call);
			state = target == null ? null : target.getFirstElement();
		}
		// Throws ClassCastException if the argument or selected element is not an
		// IValidationState.
		return (IValidationState) state;
	}

	public boolean isEnabled(IFunctorCall call) {
		return getState(call) != null;
	}

}

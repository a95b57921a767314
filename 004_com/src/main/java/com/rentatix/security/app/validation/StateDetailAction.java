/*
 * Shows the details of the validation state supplied to the action, parented to the application
 * window's shell when the call arguments name a window, and with no parent otherwise.
 */
package com.rentatix.security.app.validation;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.functor.IFunctorCall;

/**
 * An action that shows the details of a validation state.
 * 
 * 
 */
public class StateDetailAction extends ValidationStateAction {

	public final static String ID = "StateDetailAction";

	public StateDetailAction(Object context) {
		super(ID, context);
		setLabel(Msg.getMessage("StateDetailAction.label")); //$NON-NLS-$
	}

	@Override
	public Object perform(IFunctorCall call) {
		IValidationState state = getState(call);

		IApplicationWindow win = ApplicationTools.getApplicationWindow(call.getArgs());
		// With no window in the arguments, the state is shown with a null parent.
		if (win == null) {
			ValidationTools.showState(state, null, false);
		} else {
			IComponent c = win.getComponent();
			ValidationTools.showState(state, SWTStageTools.getShellOrDefault(c), false);
		}
		return null;
	}
}

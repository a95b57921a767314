/*
 * Opens the smartcard credential management dialog, using the parent shell when there is one,
 * otherwise a default shell; perform always returns null.
 */
package de.obvara.stage.security.device.smartcard.credential;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.stage.security.device.smartcard.credential.ui.SmartcardCredentialManagementDialog;
import de.obvara.tools.action.Action;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

import org.eclipse.swt.widgets.Shell;

public class CredentialManagementAction extends Action {

	@Override
	public Object perform(IFunctorCall functorCall) throws FunctorException {
		Shell shell = SWTStageTools.getParentShellOrDefault();
		new SmartcardCredentialManagementDialog(shell).open();
		return null;
	}

}

/*
 * Menu action that is always enabled and never checked; performing it opens a SmartcardInfoDialog,
 * built with a null first argument and used as a properties dialog, and returns null.
 */
package de.obvara.stage.security.device.smartcard.info;

import com.rentatix.claptz.common.properties.IPropertiesDialog;

import de.obvara.tools.action.Action;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

public class SmartcardInfoAction extends Action {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public boolean isChecked(IFunctorCall call) {
		return false;
	}

	public boolean isEnabled(IFunctorCall call) {
		return true;
	}

	protected void openDialog() {
		IPropertiesDialog dialog = (IPropertiesDialog) new SmartcardInfoDialog(
				null, true);
		dialog.open();
	}

	public Object perform(IFunctorCall call) {
		openDialog();
		return null;
	}

}

/*
 * Builds the ACOS command set on top of the ISO one by registering four commands: a tuned SELECT,
 * a PSO with a hash-upload variant, this card's INTERNAL AUTHENTICATE and CHANGE REFERENCE DATA.
 */
package de.obvara.security.smartcard.os.acos;

import de.obvara.security.smartcard.iso.cmd.ISOCmdChangeReferenceData;
import de.obvara.security.smartcard.iso.cmd.ISOCmdSelect;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

public class ACOSCommandSet extends ISOCommandSet {

	public ACOSCommandSet() {
		super();
		// ISO standard command select
		ISOCmdSelect cmdSelect = new ISOCmdSelect();
		// Each command is configured before registerCommand, so the object that gets registered
		// already carries its settings.
		cmdSelect.setDefaultResultType(0);
		cmdSelect.setSupportSelectParent(false);
		cmdSelect.setSelectUsingAny(true);
		registerCommand(cmdSelect);
		// standard PSO
		registerCommand(new CmdPerformSecurityOperation());
		// card specific internal authenticate
		registerCommand(new CmdInternalAuthenticate());
		// change reference data without explicit mode
		ISOCmdChangeReferenceData cmdChangeReferenceData = new ISOCmdChangeReferenceData();
		cmdChangeReferenceData.setExplicitModeSupported(false);
		registerCommand(cmdChangeReferenceData);
	}

}

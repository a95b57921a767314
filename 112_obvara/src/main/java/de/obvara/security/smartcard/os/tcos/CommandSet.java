/*
 * Extends the ISO command set for TCOS by registering a change reference data command that has
 * explicit mode turned off.
 */
package de.obvara.security.smartcard.os.tcos;

import de.obvara.security.smartcard.iso.cmd.ISOCmdChangeReferenceData;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

public class CommandSet extends ISOCommandSet {

	public CommandSet() {
		ISOCmdChangeReferenceData cmdChangeReferenceData = new ISOCmdChangeReferenceData();
		cmdChangeReferenceData.setExplicitModeSupported(false);
		registerCommand(cmdChangeReferenceData);
	}

}

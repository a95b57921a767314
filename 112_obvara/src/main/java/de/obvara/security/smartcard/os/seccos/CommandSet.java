/*
 * Extends the ISO command set with two commands. One is a change-reference-data command with
 * explicit mode turned off, and the other is this package's own PSO command.
 */
package de.obvara.security.smartcard.os.seccos;

import de.obvara.security.smartcard.iso.cmd.ISOCmdChangeReferenceData;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

public class CommandSet extends ISOCommandSet {

	public CommandSet() {
		super();
		// register commands individually
		ISOCmdChangeReferenceData cmdChangeReferenceData = new ISOCmdChangeReferenceData();
		cmdChangeReferenceData.setExplicitModeSupported(false);
		registerCommand(cmdChangeReferenceData);
		registerCommand(new CmdPerformSecurityOperation());
	}
}

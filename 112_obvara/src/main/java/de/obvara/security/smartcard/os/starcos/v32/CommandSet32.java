/*
 * Starcos 3.2 command set: the ISO command set plus a change-reference-data command registered
 * with explicit mode turned off.
 */
package de.obvara.security.smartcard.os.starcos.v32;

import de.obvara.security.smartcard.iso.cmd.ISOCmdChangeReferenceData;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

public class CommandSet32 extends ISOCommandSet {

	public CommandSet32() {
		super();
		// register commands individually
		ISOCmdChangeReferenceData cmdChangeReferenceData = new ISOCmdChangeReferenceData();
		cmdChangeReferenceData.setExplicitModeSupported(false);
		registerCommand(cmdChangeReferenceData);
	}
}

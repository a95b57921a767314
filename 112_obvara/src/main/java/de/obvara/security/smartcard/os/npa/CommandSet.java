/*
 * Extends the ISO command set by registering a TERMINATE command in the constructor.
 */
package de.obvara.security.smartcard.os.npa;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

public class CommandSet extends ISOCommandSet {

	public CommandSet() {
		super();
		// register commands individually
		registerCommand(new CmdTerminate());
	}

}

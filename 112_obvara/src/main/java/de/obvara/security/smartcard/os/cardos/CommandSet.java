package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

/**
 * The command set for the Card OS.
 */
public class CommandSet extends ISOCommandSet {

	/**
	 * Adds the Card OS manage security environment and increase commands on top of the ISO
	 * commands.
	 */
	public CommandSet() {
		super();
		registerCommand(new CmdManageSecurityEnvironment());
		registerCommand(new CmdIncrease());
	}

}

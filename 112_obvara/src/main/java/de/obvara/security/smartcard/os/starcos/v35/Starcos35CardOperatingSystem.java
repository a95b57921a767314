/*
 * Names the Starcos 3.5 card operating system and gives it the version 3.2 command set rather than
 * one of its own.
 */
package de.obvara.security.smartcard.os.starcos.v35;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.os.starcos.common.StarcosCardOperatingSystem;
import de.obvara.security.smartcard.os.starcos.v32.CommandSet32;

public class Starcos35CardOperatingSystem extends StarcosCardOperatingSystem {

	protected ISOCommandSet createCommandSet() {
		return new CommandSet32();
	}

	public String getName() {
		return "Starcos 3.5";
	}
}

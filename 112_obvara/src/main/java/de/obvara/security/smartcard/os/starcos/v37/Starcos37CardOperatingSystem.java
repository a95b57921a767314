/*
 * Gives the Starcos 3.7 operating system an ISO command set whose select command has the
 * any-select mode turned off and which also registers the Gematik PIN status command.
 */
package de.obvara.security.smartcard.os.starcos.v37;

import de.obvara.security.smartcard.iso.cmd.ISOCmdSelect;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;
import de.obvara.security.smartcard.os.gematik.g2.GematikGetPinStatus;
import de.obvara.security.smartcard.os.starcos.common.StarcosCardOperatingSystem;

/**
 * The basic implementation for the starcos 3.7 card operating system.
 * 
 */
public class Starcos37CardOperatingSystem extends StarcosCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		ISOCommandSet cs = new ISOCommandSet();
		// The cast expects the ISO set to hold an ISOCmdSelect for ICmdSelect; any other select
		// implementation would throw a ClassCastException here.
		ISOCmdSelect cSelect = (ISOCmdSelect) cs.getCommand(ICmdSelect.class);
		cSelect.setSelectUsingAny(false);
		cs.registerCommand(new GematikGetPinStatus());
		return cs;
	}

	@Override
	public String getName() {
		return "Starcos 3.7";
	}

}

/*
 * Builds this profile's command set: the default ISO commands with file selection using "any"
 * turned off, plus the gematik PIN status command, so callers can get that command by its type.
 */
package de.obvara.security.smartcard.os.gematik.g2;

import de.obvara.security.smartcard.iso.cmd.ISOCmdSelect;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;

public class CardOperatingSystem extends CommonCardOperatingSystem {

	/**
	 * 
	 * 
	 * @see de.obvara.security.smartcard.model.CommonCardOperatingSystem#createCommandSet()
	 */
	@Override
	protected ISOCommandSet createCommandSet() {
		ISOCommandSet cs = new ISOCommandSet();
		// disable File selection using "any"
		ISOCmdSelect cSelect = (ISOCmdSelect) cs
				.getCommand(ICmdSelect.class);
		cSelect.setSelectUsingAny(false);
		cs.registerCommand(new GematikGetPinStatus());
		return cs;
	}

	public String getName() {
		return "gematik 1.5.0";
	}

}

/*
 * Generic ISO card profile: the default ISO command set with file selection using "any" switched
 * off.
 */
package de.obvara.security.smartcard.os.generic;

import de.obvara.security.smartcard.iso.cmd.ISOCmdSelect;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;

public class GenericCardOperatingSystem extends CommonCardOperatingSystem {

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
		// This changes the select command held inside cs itself, so the set that is returned
		// already carries the setting and needs no new registration.
		cSelect.setSelectUsingAny(false);
		return cs;
	}

	public String getName() {
		return "Generic ISO";
	}

}

/*
 * Names the TCOS 3.0 operating system and gives it the TCOS CommandSet, which turns off explicit
 * mode for change reference data.
 */
package de.obvara.security.smartcard.os.tcos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

public class Tcos3CardOperatingSystem extends CommonCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		return new CommandSet();
	}

	@Override
	public String getName() {
		return "Tcos 3.0";
	}

}

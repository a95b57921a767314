package de.obvara.security.smartcard.os.acos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

/**
 * The implementation of a card operating system customization for ACOS.
 */
public class AcosCardOperatingSystem extends CommonCardOperatingSystem {

	/**
	 * Supplies the ACOS command set, with its own select, PSO, internal authenticate and change
	 * reference data commands.
	 */
	@Override
	protected ISOCommandSet createCommandSet() {
		return new ACOSCommandSet();
	}

	@Override
	public String getName() {
		return "ACOS";
	}

}

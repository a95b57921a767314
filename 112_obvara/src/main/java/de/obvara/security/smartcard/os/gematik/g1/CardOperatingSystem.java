/*
 * Gives this card profile the plain default ISO command set, with no command changed or added;
 * getName returns the profile name shown to callers.
 */
package de.obvara.security.smartcard.os.gematik.g1;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

public class CardOperatingSystem extends CommonCardOperatingSystem {

	/**
	 * 
	 * 
	 * @see de.obvara.security.smartcard.model.CommonCardOperatingSystem#createCommandSet()
	 */
	@Override
	protected ISOCommandSet createCommandSet() {
		return new ISOCommandSet();
	}

	public String getName() {
		return "gematik 0.5.3";
	}

}

package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

/**
 * The implementation of a card operating system customization for Card OS 5.0.
 * 
 */
public class Cardos50CardOperatingSystem extends CommonCardOperatingSystem {

	/**
	 * Card OS 5.0 uses the plain ISO command set, not the Card OS specific one.
	 */
	public Cardos50CardOperatingSystem() {
		super();
	}

	@Override
	protected ISOCommandSet createCommandSet() {
		return new ISOCommandSet();
	}

	@Override
	public String getName() {
		return "Card OS 5.0";
	}

}

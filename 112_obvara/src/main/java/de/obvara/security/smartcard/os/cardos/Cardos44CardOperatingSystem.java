package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

/**
 * The implementation of a card operating system customization for Card OS 4.4.
 * 
 */
public class Cardos44CardOperatingSystem extends CommonCardOperatingSystem {

	/**
	 * Card OS 4.4 uses the Card OS specific command set.
	 */
	public Cardos44CardOperatingSystem() {
		super();
	}

	@Override
	protected ISOCommandSet createCommandSet() {
		return new CommandSet();
	}

	@Override
	public String getName() {
		return "Card OS 4.4";
	}

}

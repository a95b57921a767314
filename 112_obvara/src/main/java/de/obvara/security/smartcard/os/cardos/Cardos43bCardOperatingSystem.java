package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

/**
 * The implementation of a card operating system customization for Card OS 4.3b.
 */
public class Cardos43bCardOperatingSystem extends CommonCardOperatingSystem {

	/**
	 * Card OS 4.3b uses the Card OS specific command set.
	 */
	public Cardos43bCardOperatingSystem() {
		super();
	}

	@Override
	protected ISOCommandSet createCommandSet() {
		return new CommandSet();
	}

	@Override
	public String getName() {
		return "Card OS 4.3b";
	}

}

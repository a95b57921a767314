/*
 * Card operating system named "Seccos 5". It keeps the inherited response checks and supplies the
 * seccos CommandSet as its commands.
 */
package de.obvara.security.smartcard.os.seccos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

public class Seccos5CardOperatingSystem extends CommonCardOperatingSystem {

	public Seccos5CardOperatingSystem() {
		super();
	}

	@Override
	protected ISOCommandSet createCommandSet() {
		return new CommandSet();
	}

	@Override
	public String getName() {
		return "Seccos 5";
	}

}

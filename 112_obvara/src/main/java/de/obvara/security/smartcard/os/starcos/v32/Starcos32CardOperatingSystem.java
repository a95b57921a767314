/*
 * Starcos 3.2 operating system. It keeps the Starcos response checks of its superclass and
 * supplies CommandSet32 and the name "Starcos 3.2".
 */
package de.obvara.security.smartcard.os.starcos.v32;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.os.starcos.common.StarcosCardOperatingSystem;

public class Starcos32CardOperatingSystem extends
		StarcosCardOperatingSystem {

	public Starcos32CardOperatingSystem() {
		super();
	}

	@Override
	protected ISOCommandSet createCommandSet() {
		return new CommandSet32();
	}

	@Override
	public String getName() {
		return "Starcos 3.2"; //$NON-NLS-1$
	}

}

/*
 * Java Card profile whose command set is the minimal subset holding the Java Card select command;
 * getName returns the same name as the generic ISO profile.
 */
package de.obvara.security.smartcard.os.javacard;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

public class JavaCardCardOperatingSystem extends CommonCardOperatingSystem {

	/**
	 * 
	 * 
	 * @see de.obvara.security.smartcard.model.CommonCardOperatingSystem#createCommandSet()
	 */
	@Override
	protected ISOCommandSet createCommandSet() {
		return new MinimalIsoCommandSubset();
	}

	public String getName() {
		return "Generic ISO";
	}

}

/*
 * JCOP 4 profile: the ISO command set extended with the JCOP sign, decipher and select commands
 * and a read binary command set to select its file.
 */
package de.obvara.security.smartcard.os.jcop;

import de.obvara.security.smartcard.iso.cmd.ISOCmdReadBinary;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

public class Jcop4CardOperatingSystem extends CommonCardOperatingSystem {

	/**
	 * 
	 * 
	 * @see de.obvara.security.smartcard.model.CommonCardOperatingSystem#createCommandSet()
	 */
	@Override
	protected ISOCommandSet createCommandSet() {
		ISOCommandSet cs = new ISOCommandSet();
		cs.registerCommand(new JcopCmdSign());
		cs.registerCommand(new JcopCmdDecipher());
		cs.registerCommand(new JcopCmdSelect());
		// A new read binary instance is configured and then registered, so the setting applies
		// only to this command set.
		ISOCmdReadBinary cmdReadBinary = new ISOCmdReadBinary();
		cmdReadBinary.setSelectFile(true);
		cs.registerCommand(cmdReadBinary);
		return cs;
	}

	public String getName() {
		return "Jcop4";
	}

}

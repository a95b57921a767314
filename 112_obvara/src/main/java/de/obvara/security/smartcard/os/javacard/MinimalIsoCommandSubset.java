/*
 * ISO command set that registers the Java Card select command when it is built.
 */
package de.obvara.security.smartcard.os.javacard;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

public class MinimalIsoCommandSubset extends ISOCommandSet {

	public MinimalIsoCommandSubset() {
		registerCommand(new CmdSelect());
	}

}

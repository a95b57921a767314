package de.obvara.security.smartcard.product.yubico;

import de.obvara.security.smartcard.os.javacard.JavaCardCardOperatingSystem;

/**
 * A JavaCard based CardOperatingSystem that additionally registers the
 * create object, generate key pair and read object commands.
 *
 */
public class CryptoVisionCardOperatingSystem extends JavaCardCardOperatingSystem {

	/**
	 * The default JavaCard command set is built first, then extended, so getCommand can find these
	 * three command classes.
	 */
	public CryptoVisionCardOperatingSystem() {
		super();
		getCommandSet().registerCommand(new CmdCreateObject());
		getCommandSet().registerCommand(new CmdGenerateKeyPair());
		getCommandSet().registerCommand(new CmdReadObject());
	}

}

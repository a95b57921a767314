/*
 * Smartcard command base that builds request APDUs from the subclass's instruction byte, a class
 * byte, and caller-supplied P1, P2 and data.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.tools.yalf.api.ILogger;

public abstract class AbstractCmd implements ICommand {

	protected static final ILogger Log = PACKAGE.Log;

	@Override
	public RequestAPDU createRaw(int p1, int p2, byte[] data) {
		return new RequestAPDU(getCla(), getIns(), p1, p2, data, false);
	}

	@Override
	public int getCla() {
		// Zero class byte unless a subclass overrides this; createRaw reads it.
		return 0x00;
	}
}

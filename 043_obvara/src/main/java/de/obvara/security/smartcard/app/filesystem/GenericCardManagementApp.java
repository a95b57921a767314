/*
 * Card management application that supports creating directories and transparent files. Every
 * other operation throws OperationNotSupported carrying the operation's name. Both create methods
 * build their command through the ICmdCreate obtained from getCommand and send it with
 * sendRequest, both inherited from AbstractCardManagementApp.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.OperationNotSupported;
import de.obvara.security.smartcard.model.cmd.ICmdCreate;

public class GenericCardManagementApp extends AbstractCardManagementApp {

	@Override
	public boolean activate(CardFileSelector selector)
			throws CardApplicationException {
		// Unsupported operations throw instead of returning false, so callers must catch
		// CardApplicationException rather than test the result.
		throw new OperationNotSupported("activate");
	}

	@Override
	public void createDf(CardFileId file, String name)
			throws CardApplicationException {
		ICmdCreate cmd = getCommand(ICmdCreate.class);
		RequestAPDU req = cmd.createCreateDirectory(file, false);
		sendRequest(cmd, req);
	}

	@Override
	public void createEf(CardFileId file, int shortId)
			throws CardApplicationException {
		ICmdCreate cmd = getCommand(ICmdCreate.class);
		// Every EF created here is requested as a transparent file with 1024 passed to the command
		// builder.
		RequestAPDU req = cmd.createCreateFileTransparent(file, false, 1024,
				null);
		sendRequest(cmd, req);
	}

	@Override
	public boolean deactivate(CardFileSelector selector)
			throws CardApplicationException {
		throw new OperationNotSupported("deactivate");
	}

	@Override
	public boolean delete(CardFileSelector selector)
			throws CardApplicationException {
		throw new OperationNotSupported("delete");
	}

	@Override
	public boolean terminateCard() throws CardApplicationException {
		throw new OperationNotSupported("terminateCard");
	}

	@Override
	public boolean terminateDf(CardFileSelector selector)
			throws CardApplicationException {
		throw new OperationNotSupported("terminateDF");
	}

	@Override
	public boolean terminateEf(CardFileSelector selector)
			throws CardApplicationException {
		throw new OperationNotSupported("terminateEF");
	}
}

package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.model.ICommand;

/***
 * Handler to create APDUs that implement <code>TERMINATE</code> commands.
 */
public interface ICmdTerminate extends ICommand {

}

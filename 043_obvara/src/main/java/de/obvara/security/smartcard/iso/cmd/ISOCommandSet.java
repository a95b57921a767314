/*
 * Keeps a registry of command objects keyed by the type each command reports through
 * getCommandType. The constructor fills it with the standard ISO commands. getCommand looks a
 * command up by its type class.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.model.ICommand;

import java.util.HashMap;
import java.util.Map;

public class ISOCommandSet {

	/**
	 * There is one entry per type, so registering a second command of the same type replaces the
	 * first.
	 */
	private final Map<Class, ICommand> commands = new HashMap<Class, ICommand>();

	public ISOCommandSet() {
		super();
		registerCommand(new ISOCmdChangeReferenceData());
		registerCommand(new ISOCmdExternalAuthenticate());
		registerCommand(new ISOCmdGeneralAuthenticate());
		registerCommand(new ISOCmdGetChallenge());
		registerCommand(new ISOCmdInternalAuthenticate());
		registerCommand(new ISOCmdManageSecurityEnvironment());
		registerCommand(new ISOCmdPerformSecurityOperation());
		registerCommand(new ISOCmdReadBinary());
		registerCommand(new ISOCmdReadRecord());
		registerCommand(new ISOCmdResetRetryCounter());
		registerCommand(new ISOCmdSelect());
		registerCommand(new ISOCmdVerify());
		registerCommand(new ISOCmdCreate());
		registerCommand(new ISOCmdAppendRecord());
		registerCommand(new ISOCmdUpdateBinary());
		registerCommand(new ISOCmdUpdateRecord());
	}

	/**
	 * The cast is unchecked; it holds only if each command's getCommandType returns a type that
	 * the command implements. A type that was never registered yields null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ICommand> T getCommand(Class<T> command) {
		return (T) commands.get(command);
	}

	public void registerCommand(ICommand command) {
		commands.put(command.getCommandType(), command);
	}

}

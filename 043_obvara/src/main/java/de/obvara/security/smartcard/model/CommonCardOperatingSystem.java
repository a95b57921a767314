/*
 * Shared base for card operating systems: it holds one ISOCommandSet that the subclass builds
 * through createCommandSet, and checks request and response pairs against a single static
 * status-word table. The table is filled once in the static block. Each entry is keyed by
 * instruction, SW1 and SW2 as hex text, with "*" as a wildcard, and names the exception class and
 * message for that status; a few entries carry a null class instead. configure reads id and
 * manufacturer from an element, and getCommand looks commands up in the command set. getName and
 * createCommandSet are left to concrete subclasses.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessageBundle;

/**
 * Base class for card operating systems
 * 
 */
public abstract class CommonCardOperatingSystem implements ICardOperatingSystem, IElementConfigurable {

	/**
	 * Private and static, so only the block below fills it and one table serves every subclass and
	 * instance; an entry added there changes response checking for all of them.
	 */
	static private CardResponseHandler cardResponseHandler;

	/**
	 * Declared before the static block because static initialisers run in text order and the block
	 * reads Msg for the 69 85 message; moving this below the block would be rejected as an illegal
	 * forward reference.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	static {
		// Class initialisation finishes before any instance exists, so checkResponse always sees
		// the fully built table.
		cardResponseHandler = new CardResponseHandler();
		// unspecified maps
		cardResponseHandler.addResponseMap("*", "*", "*", CardStatusCodeException.class, "unknown exception");

		// ok
		cardResponseHandler.addResponseMap("b0", "62", "81", null, null);

		// end of file or record reached before reading Ne bytes
		cardResponseHandler.addResponseMap("b0", "62", "82", null, null);

		// ok
		cardResponseHandler.addResponseMap("b2", "62", "81", null, null);

		// file or record shorter than expected by Ne
		cardResponseHandler.addResponseMap("b2", "62", "82", null, null);

		// SW2 values are spelled without a leading zero, as "0" and "1" rather than "00" and "01";
		// new entries keep that spelling to match the existing keys.
		cardResponseHandler.addResponseMap("*", "63", "0", CardAuthenticationFailedException.class, null);

		cardResponseHandler.addResponseMap("*", "63", "C*", CardAuthenticationFailedException.class, null);

		cardResponseHandler.addResponseMap("*", "64", "0", CardAuthenticationFailedException.class, null);

		// card holder canceled the command
		cardResponseHandler.addResponseMap("*", "64", "1", CardAuthenticationCanceledException.class, null);

		cardResponseHandler.addResponseMap("*", "64", "2", CardAuthenticationFailedException.class, null);

		cardResponseHandler.addResponseMap("*", "64", "3", CardAuthenticationFailedException.class, null);

		cardResponseHandler.addResponseMap("*", "64", "4", CardAuthenticationFailedException.class, null);

		cardResponseHandler.addResponseMap("*", "65", "0", CardStatusCodeException.class, "no information given");

		cardResponseHandler.addResponseMap("*", "65", "81", CardStatusCodeException.class,
				"memory failure (unsuccessful change)");

		cardResponseHandler.addResponseMap("*", "66", "0", CardStatusCodeException.class,
				"the environment cannot be set or modified (no further information)");

		cardResponseHandler.addResponseMap("*", "67", "0", CardStatusCodeException.class, "wrong length (no Le field)");

		cardResponseHandler.addResponseMap("*", "68", "0", CardStatusCodeException.class, "no information given");

		cardResponseHandler.addResponseMap("*", "68", "81", CardStatusCodeException.class,
				"logical channel not supported");

		cardResponseHandler.addResponseMap("*", "68", "82", CardStatusCodeException.class,
				"secure messaging not supported");

		cardResponseHandler.addResponseMap("*", "68", "83", CardStatusCodeException.class,
				"final chained command expected");

		cardResponseHandler.addResponseMap("*", "68", "84", CardStatusCodeException.class,
				"command chaining not supported");

		cardResponseHandler.addResponseMap("*", "69", "0", CardStatusCodeException.class, "no information given");

		cardResponseHandler.addResponseMap("*", "69", "81", CardStatusCodeException.class,
				"command incompatible with file structure");

		cardResponseHandler.addResponseMap("*", "69", "82", CardAuthenticationFailedException.class,
				"security status not satisfied");

		cardResponseHandler.addResponseMap("*", "69", "83", CardAuthenticationFailedException.class,
				"authentication method blocked");

		cardResponseHandler.addResponseMap("*", "69", "84", CardAuthenticationFailedException.class,
				"referenced data invalidated");

		// for instruction 20 this is an authentication failure
		cardResponseHandler.addResponseMap("20", "69", "85", CardAuthenticationFailedException.class, null);

		// 69 85 has two entries: the "20" one above treats it as an authentication failure, while
		// this wildcard one raises CardStatusCodeException with text from Msg. Choosing between
		// them for an instruction 20 request is left to CardResponseHandler.
		cardResponseHandler.addResponseMap("*", "69", "85", CardStatusCodeException.class,
				Msg.getString("CommonCardOperatingSystem.6985")); //$NON-NLS-1$

		cardResponseHandler.addResponseMap("*", "69", "86", CardStatusCodeException.class,
				"command not allowed (no current EF)");

		cardResponseHandler.addResponseMap("*", "69", "87", CardStatusCodeException.class,
				"expected secure messaging data objects missing");

		cardResponseHandler.addResponseMap("*", "69", "88", CardStatusCodeException.class,
				"incorrect secure messaging data objects");

		cardResponseHandler.addResponseMap("*", "6A", "0", CardStatusCodeException.class, "no information given");

		cardResponseHandler.addResponseMap("*", "6A", "80", CardAuthenticationFailedException.class, null);

		cardResponseHandler.addResponseMap("*", "6A", "81", CardStatusCodeException.class, "function not supported");

		// The only entry whose exception type comes from the filesystem package, and it carries an
		// empty message.
		cardResponseHandler.addResponseMap("*", "6A", "82", CardFileNotFoundException.class, "");

		cardResponseHandler.addResponseMap("*", "6A", "83", CardStatusCodeException.class, "record not found");

		cardResponseHandler.addResponseMap("*", "6A", "84", CardStatusCodeException.class,
				"not enough memory space in the file");

		cardResponseHandler.addResponseMap("*", "6A", "85", CardStatusCodeException.class,
				"Lc inconsistent with TLV structure");

		cardResponseHandler.addResponseMap("*", "6A", "86", CardStatusCodeException.class,
				"incorrect parameters P1-P2");

		cardResponseHandler.addResponseMap("*", "6A", "87", CardStatusCodeException.class,
				"wrong length of the data in the data field");

		// for instructions 20, 24 and 2c this is an authentication failure
		cardResponseHandler.addResponseMap("20", "6A", "87", CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("24", "6A", "87", CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("2c", "6A", "87", CardAuthenticationFailedException.class, null);

		cardResponseHandler.addResponseMap("*", "6A", "88", CardStatusCodeException.class,
				"referenced data not found");

		cardResponseHandler.addResponseMap("*", "6A", "89", CardStatusCodeException.class, "file already exists");

		cardResponseHandler.addResponseMap("*", "6A", "8A", CardStatusCodeException.class, "DF name already exists");

		cardResponseHandler.addResponseMap("*", "6B", "0", CardStatusCodeException.class,
				"wrong parameters (offset outside the EF)");

		// From here on SW2 is "*", so every SW2 under SW1 6C, 6D, 6E and 6F gets one shared
		// exception class and message per SW1.
		cardResponseHandler.addResponseMap("*", "6C", "*", CardStatusCodeException.class, "wrong length");

		cardResponseHandler.addResponseMap("*", "6D", "*", CardStatusCodeException.class,
				"instruction code not supported or invalid");

		cardResponseHandler.addResponseMap("*", "6E", "*", CardStatusCodeException.class, "class not supported");

		cardResponseHandler.addResponseMap("*", "6F", "*", CardStatusCodeException.class, "no precise diagnosis");

		// ok
		cardResponseHandler.addResponseMap("*", "90", "*", null, null);

		// ok
		cardResponseHandler.addResponseMap("*", "90", "0", null, null);
	}

	/**
	 * Final and set only in the constructor from createCommandSet; getCommand and getCommandSet
	 * both read this one instance.
	 */
	private final ISOCommandSet commandSet;

	private String manufacturer = null;

	private String id;

	protected CommonCardOperatingSystem() {
		super();
		// createCommandSet runs inside this constructor, before a subclass's own field
		// initialisers and constructor body, so an implementation must build the command set
		// without relying on its instance fields.
		commandSet = createCommandSet();
	}

	@Override
	public void checkResponse(RequestAPDU req, ResponseAPDU resp) throws CardApplicationException {
		// The request goes along with the response because table keys include the instruction
		// byte, as in the 20, 24 and 2c entries.
		cardResponseHandler.checkResponse(req, resp);
	}

	@Override
	public void configure(IElement e) throws ConfigurationException {
		// Id is read before manufacturer, each passing the getter's current value as the default
		// argument to ElementTools.getString.
		setId(ElementTools.getString(e, "id", getId()));
		setManufacturer(ElementTools.getString(e, "manufacturer", getManufacturer()));

	}

	/**
	 * Called once, from the constructor; the result is kept in commandSet and serves every later
	 * getCommand.
	 */
	abstract protected ISOCommandSet createCommandSet();

	@Override
	public <T extends ICommand> T getCommand(Class<T> commandClass) {
		return getCommandSet().getCommand(commandClass);
	}

	protected ISOCommandSet getCommandSet() {
		return commandSet;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getManufacturer() {
		return manufacturer;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

}

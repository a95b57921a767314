package de.obvara.security.smartcard.model;

/**
 * Validates card responses and supplies the command implementations for a card operating system.
 */
public interface ICardOperatingSystem extends IResponseValidator {

	<T extends ICommand> T getCommand(Class<T> commandClass);

	/**
	 * A unique id for the CardOS
	 */
	String getId();

	/**
	 * The CardOS manufacturer name.
	 */
	String getManufacturer();

	/**
	 * The CardOS display name
	 */
	String getName();

}

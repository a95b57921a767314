package de.obvara.security.device.keystore.certificate;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The central access to the ResourceBundle's for this package. Within this
 * package the shortcut is {@link PACKAGE#Messages}.
 */
final class PACKAGE {

	/**
	 * Loaded once when the class is initialised, then shared within the package.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}

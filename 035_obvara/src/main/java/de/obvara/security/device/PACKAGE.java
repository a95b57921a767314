package de.obvara.security.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * A non instantiable class for finding the package and its resource directory.
 */
final class PACKAGE {

	/**
	 * Message bundle resolved relative to this package, for localized texts of the device classes.
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// just to hide the default constructor
	}

}

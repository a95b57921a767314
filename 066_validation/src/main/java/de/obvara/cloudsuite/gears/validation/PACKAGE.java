package de.obvara.cloudsuite.gears.validation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * A message provider class for the validation module
 */
class PACKAGE {
	/**
	 * Message bundle resolved against this package, shared by the validation classes here.
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}

package de.obvara.tr3110.eac;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * NLS Message definitions for this package
 * 
 */
class PACKAGE {
	/**
	 * Bundle for localised messages, looked up by this class.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}

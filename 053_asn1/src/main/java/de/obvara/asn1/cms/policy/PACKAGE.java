package de.obvara.asn1.cms.policy;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * A logical class used to define the package. It can be used to lookup the
 * package in resources.
 * 
 */
final class PACKAGE {
	/**
	 * The message bundle instance.
	 */
	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/**
	 * Default constructor for logical classes.
	 * 
	 */
	private PACKAGE() {
		// Private so the class is never instantiated; it only anchors the message bundle lookup.
		super();
	}

}

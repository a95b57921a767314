/*
 * Gives package classes one shared message bundle, resolved from this class when it first loads.
 */
package de.obvara.cloudsuite.gears.document.type.pdf;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}

}

/*
 * Holds this package's message bundle, obtained once from MessageTools for this class.
 */
package de.obvara.pdf.design.shape.sample;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The source package specific Messages class.
 */
final class PACKAGE {

	static public final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}

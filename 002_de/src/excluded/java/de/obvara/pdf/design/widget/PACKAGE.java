package de.obvara.pdf.design.widget;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Class for some package internal constants
 * 
 */
class PACKAGE {
	/**
	 * Shared message bundle for the labels of this package.
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}

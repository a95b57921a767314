/*
 * Loads this package's message bundle once, for use by LinkAnnotationDesigner.
 */
package de.obvara.pdf.design.link;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/***
 * entry point to i18n messages
 * 
 */
class PACKAGE {
	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}

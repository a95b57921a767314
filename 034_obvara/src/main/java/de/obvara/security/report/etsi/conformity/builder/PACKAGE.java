/*
 * Loads this package's message bundle once, when the class is initialised, for shared use.
 */
package de.obvara.security.report.etsi.conformity.builder;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	static public final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}

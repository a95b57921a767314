/*
 * Exposes this package's message bundle, loaded once through MessageTools for PACKAGE.class.
 */
package de.obvara.security.tl.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

@SuppressWarnings("unused")
/* package */class PACKAGE {

	static public final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}

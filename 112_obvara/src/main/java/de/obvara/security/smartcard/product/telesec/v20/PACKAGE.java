/*
 * Makes this package's message bundle available as a static field.
 */
package de.obvara.security.smartcard.product.telesec.v20;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Constant definitions for the package.
 */
class PACKAGE {
	static final public IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}

/*
 * Provides a package-wide logger and message bundle, both bound to this class.
 */
package de.obvara.security.smartcard.product.uacard.v1;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constant definitions for the package.
 */
class PACKAGE {
	public final static Logger Log = LoggerFactory.getLogger(PACKAGE.class);

	static final public IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}

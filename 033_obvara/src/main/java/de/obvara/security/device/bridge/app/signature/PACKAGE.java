/*
 * Holds the package message bundle, which BridgeSigner reads for its default label and
 * description.
 */
package de.obvara.security.device.bridge.app.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}

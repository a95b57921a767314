package de.obvara.security.smartcard.product.gematik.ehc.g2;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Hint: Do not move this type into another package Usage of bundle accessors:
 * 
 * <pre>
 * 
 *     PACKAGE.Messages.getMessage(...)
 * 
 * </pre>
 */
class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}

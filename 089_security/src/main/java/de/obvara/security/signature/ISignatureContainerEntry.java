package de.obvara.security.signature;

import de.obvara.tools.attribute.IAttributeSupport;

import java.util.Date;

/**
 * An anchestor for a high level facade of a signature entry.
 * 
 */
public interface ISignatureContainerEntry extends IAttributeSupport {
	/**
	 * This may be null when the entry holds no time, as with EncodedSignatureEntry.
	 */
	Date getCreationDate();

	ISignatureContainer getSignatureContainer();
}

package de.obvara.security.signature;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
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

	/**
	 * The document version this entry signs (for example the signed revision of a PDF); null
	 * for entries that cannot give one.
	 */
	default ILocator getSignedDocument() throws IOException {
		return null;
	}
}

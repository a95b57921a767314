package de.obvara.document.type.digest;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ILocator;

/**
 * A document known only by its digest (hash), for example to be signed without its content.
 */
public class DigestDocument extends CommonDocument<IDigest> {

	/**
	 * Protected, so documents are made through DigestDocumentType in this package. The digest is
	 * the document's content.
	 */
	protected DigestDocument(IDocumentType type, ILocator locator, IDigest digest) {
		super(type, locator, digest);
	}

}

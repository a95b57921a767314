package com.rentatix.document.unknown;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

/**
 * A document of a type nobody knows: only the locator (a file or directory) is held, the content
 * is never read.
 */
public class UnknownDocument extends CommonDocument<Object> {

	/**
	 * Protected, so instances come through subclasses or this package; the base gets null as its
	 * third argument.
	 */
	protected UnknownDocument(IDocumentType type, ILocator locator) {
		super(type, locator, null);
	}

}

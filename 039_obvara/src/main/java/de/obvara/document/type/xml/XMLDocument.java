package de.obvara.document.type.xml;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

import org.w3c.dom.Document;

/**
 * An XML document; its model is the W3C DOM document.
 */
public class XMLDocument extends CommonDocument<Document> {

	/**
	 * The given DOM becomes the model as it is; nothing is parsed here.
	 */
	protected XMLDocument(IDocumentType type, ILocator locator, Document w3cDocument) {
		super(type, locator, w3cDocument);
	}

	public Document getW3CDocument() {
		return getImpl();
	}

	/**
	 * Published so that saving can move the document to its new target.
	 */
	@Override
	public void setLocator(ILocator locator) {
		super.setLocator(locator);
	}

}

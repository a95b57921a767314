package com.rentatix.document.xml;

import com.rentatix.document.text.ITextDocument;
import com.rentatix.document.text.Text;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

import org.w3c.dom.Document;

/**
 * Instances of XMLDocument represent XML documents.
 */
public class XMLDocument extends CommonDocument<Document> implements
		ITextDocument<Document> {

	private String schemaName;

	private Document w3cDocument;

	private Text text;

	/**
	 * Create a new instance of the receiver.
	 * 
	 * @param type
	 *            The document type associated with this instance.
	 * @param locator
	 *            The locator providing the data of the document.
	 * @param w3cDocument
	 *            The W3C document object.
	 * @param schemaName
	 *            The name of the schema set the document is based on.
	 */
	protected XMLDocument(IDocumentType type, ILocator locator,
			Document w3cDocument, String schemaName) {
		super(type, locator, null);
		this.w3cDocument = w3cDocument;
		this.schemaName = schemaName;
	}

	@Override
	public Document getImpl() {
		return getW3CDocument();
	}

	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * Text is built lazily from the locator, not from the DOM. The IOException is wrapped because
	 * this getter declares none.
	 */
	public Text getText() {
		if (text == null) {
			try {
				text = Text.createFromLocator(getLocator());
			} catch (IOException e) {
				throw new TunnelingException(e);
			}
		}
		return text;
	}

	public Document getW3CDocument() {
		return w3cDocument;
	}

	/**
	 * Read the document data again from the locator.
	 * 
	 * Changes held only in memory are lost.
	 * 
	 * @throws IOException
	 */
	public void reparseFromLocator() throws IOException {
		// Parses into a throwaway document only to take its DOM. Empty args select the builder for
		// schema name "", while schemaName keeps its previous value.
		XMLDocument other = ((XMLDocumentType) getType()).basicCreateFromLocator(
				getLocator(), Args.create());
		// Clearing text makes the next getText reload it from the locator.
		this.text = null;
		this.w3cDocument = other.w3cDocument;
		// Listeners are notified only after both fields hold the new state.
		triggerChangedAll();
	}

	/**
	 * Replace the document structure of the receiver.
	 * 
	 * This is an internal helper method.
	 * 
	 * @param w3cDocument
	 * @param schemaName
	 */
	protected void replaceW3cDocument(Document w3cDocument, String schemaName) {
		// Unlike reparseFromLocator, this leaves text and change notification untouched.
		this.w3cDocument = w3cDocument;
		this.schemaName = schemaName;
	}

	@Override
	public void setLocator(ILocator locator) {
		super.setLocator(locator);
	}

}

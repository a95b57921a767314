package com.rentatix.document.text;

import de.obvara.document.model.IDocument;

/**
 * A document that has a text representation.
 * 
 * @param <M>
 *            the type of the document implementation
 */
public interface ITextDocument<M> extends IDocument<M> {

	/**
	 * Return the current text format. Transformation between byte[] and String
	 * may be performed by this type.
	 * 
	 * @return the text of this document
	 */
	public abstract Text getText();

}

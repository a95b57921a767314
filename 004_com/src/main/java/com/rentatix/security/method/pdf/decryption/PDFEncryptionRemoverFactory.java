/*
 * Creates a PDFEncryptionRemover for a given document and ignores the arguments. Its ID, the class
 * name, is the key that the functor and the wizard factory use to reach this processor.
 */
package com.rentatix.security.method.pdf.decryption;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

public class PDFEncryptionRemoverFactory extends CommonDocumentProcessorFactory {
	/**
	 * The unique id for this factory
	 * 
	 */
	public static final String ID = PDFEncryptionRemoverFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) {
		return new PDFEncryptionRemover(this, document);
	}
}

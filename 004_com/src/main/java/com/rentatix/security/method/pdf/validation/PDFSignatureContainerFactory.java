/*
 * Creates a signature container for a document by unwrapping its implementation as a PDF document.
 */
package com.rentatix.security.method.pdf.validation;

import com.rentatix.security.document.validation.ISignatureContainerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

public class PDFSignatureContainerFactory implements
		ISignatureContainerFactory {

	public PDFSignatureContainerFactory() {
		super();
	}

	@Override
	public ISignatureContainer createSignatureContainer(IDocument document,
			IArgs args) {
		// Fails with ClassCastException when the document's implementation is not a PDDocument.
		return PDFSignatureContainer
				.createSignatureContainer((PDDocument) document.getImpl());
	}

}

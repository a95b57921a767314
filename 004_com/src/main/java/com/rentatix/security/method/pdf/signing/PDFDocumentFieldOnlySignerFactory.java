/*
 * Builds the processor for field-only PDF signing: for a document whose type id matches the PDF
 * type, it creates a PDFDocumentFieldOnlySigner bound to this factory and the document, and it
 * ignores the creation args.
 */
package com.rentatix.security.method.pdf.signing;

import com.rentatix.security.document.signing.CommonDocumentSignerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class PDFDocumentFieldOnlySignerFactory extends CommonDocumentSignerFactory {

	public static final String ID = PDFDocumentFieldOnlySignerFactory.class
			.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PDFDocumentFieldOnlySignerFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(
			IDocument document, IArgs args) throws ObjectCreationException {
		return new PDFDocumentFieldOnlySigner(this, document);
	}

	@Override
	public boolean supports(IDocumentType documentType) {
		// Matches only by the exact type id string, and a null type gives false rather than an
		// exception.
		return (documentType != null && "com.rentatix.document.pdf.PDFDocumentType".equals(
				documentType.getId()));
	}
}

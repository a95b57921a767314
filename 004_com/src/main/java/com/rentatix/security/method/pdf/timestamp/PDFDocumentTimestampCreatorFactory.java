/*
 * Supplies PDFDocumentTimestampCreator processors, each bound to this factory and one document,
 * and accepts only documents whose type id equals the PDF document type string.
 */
package com.rentatix.security.method.pdf.timestamp;

import com.rentatix.security.document.timestamp.CommonDocumentTimestampCreatorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class PDFDocumentTimestampCreatorFactory extends CommonDocumentTimestampCreatorFactory {
	/**
	 * Class name used as the lookup key by the preference page and the wizard factory.
	 */
	public static final String ID = PDFDocumentTimestampCreatorFactory.class.getName();

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args)
			throws ObjectCreationException {
		return new PDFDocumentTimestampCreator(this, document);
	}

	@Override
	public boolean supports(final IDocumentType documentType) {
		// A null type is rejected; otherwise the id must match exactly.
		return documentType != null && "com.rentatix.document.pdf.PDFDocumentType".equals(documentType.getId());
	}
}

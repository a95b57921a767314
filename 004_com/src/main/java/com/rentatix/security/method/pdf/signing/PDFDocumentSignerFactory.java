/*
 * Creates a PDFDocumentSigner for each PDF document and gives it the low-level signer factory
 * chosen by the format arg, with DSFactoryPAdESBasic.get() as the fallback. Acceptance of a
 * document takes two checks: the superclass must accept it, and its access permissions must allow
 * filling forms.
 */
package com.rentatix.security.method.pdf.signing;

import com.rentatix.security.document.signing.CommonDocumentSignerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.signature.signing.DSFactoryPAdESBasic;
import de.obvara.pdf.signature.signing.IPDDocumentSigner;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A {@link CommonDocumentSignerFactory} implementation which only supports PDF
 * documents.
 * <p>
 * It creates a {@link PDFDocumentSigner} to process the document.
 * 
 */
public class PDFDocumentSignerFactory extends CommonDocumentSignerFactory {

	public static final String ID = PDFDocumentSignerFactory.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PDFDocumentSignerFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) throws ObjectCreationException {
		PDFDocumentSigner process = new PDFDocumentSigner(this, document);
		// A format arg that is an IFactory is used directly. A string is looked up by tag or by
		// id. A bad value makes creation fail with an ObjectCreationException.
		IFactory<IPDDocumentSigner> format = PDFDocumentSigner.getFormat(args,
				DSFactoryPAdESBasic.get());

		process.setPDDocumentSignerFactory(format);
		return process;
	}

	@Override
	public boolean supports(IDocument document) {
		// The superclass check runs first. The cast below requires the document's implementation
		// to be a PDDocument.
		if (!super.supports(document)) {
			return false;
		}
		// signing requires the permission to fill form fields
		return ((PDDocument) document.getImpl()).getAccessPermissions()
				.mayFillForm();
	}

	@Override
	public boolean supports(IDocumentType documentType) {
		// Matches only by the exact type id, and a null type gives false.
		return (documentType != null && "com.rentatix.document.pdf.PDFDocumentType".equals(documentType
				.getId()));
	}
}

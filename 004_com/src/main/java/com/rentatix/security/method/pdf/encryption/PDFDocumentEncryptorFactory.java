/*
 * Creates a PDFDocumentEncryptor for a document and fills its settings from the call arguments.
 * Each missing argument falls back to a default: revision 3, metadata encryption on, permissions
 * -4 and no passwords. Only the PDF document type is offered as supported.
 */
package com.rentatix.security.method.pdf.encryption;

import com.rentatix.security.document.encryption.CommonDocumentEncryptorFactory;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class PDFDocumentEncryptorFactory extends
		CommonDocumentEncryptorFactory {

	public static final String ID = PDFDocumentEncryptorFactory.class.getName();

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) {
		PDFDocumentEncryptor processor = new PDFDocumentEncryptor(this,
				document);
		// The default revision 3 makes basicRun use the V2 system handler with the R3 standard
		// handler.
		processor.setRevision(ArgTools.getInt(args,
				PDFDocumentEncryptor.ARG_REVISION, 3));
		processor.setEncryptMetadata(ArgTools.getBool(args,
				PDFDocumentEncryptor.ARG_ENCRYPT_METADATA, true));
		processor.setPermissions(ArgTools.getInt(args,
				PDFDocumentEncryptor.ARG_PERMISSIONS, -4)); // Default: All
															// Rights
		processor.setOwnerPassword(ArgTools.getString(args,
				PDFDocumentEncryptor.ARG_OWNERPASSWORD, null));
		processor.setUserPassword(ArgTools.getString(args,
				PDFDocumentEncryptor.ARG_USERPASSWORD, null));
		return processor;
	}

	@Override
	public IDocumentType[] getSupportedDocumentTypes() {
		// The PDF type is looked up by its identifier string each time the method is called.
		return new IDocumentType[] { DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.pdf.PDFDocumentType") };
	}
}

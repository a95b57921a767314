/*
 * Removes encryption from a PDF by clearing the system security handler on the low-level document,
 * reached through the PD, COS and ST layers in turn, and then reporting success with ok().
 */
package com.rentatix.security.method.pdf.decryption;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.crypt.COSEncryption;
import de.obvara.pdf.crypt.COSSecurityException;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.st.STDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;

public class PDFEncryptionRemover extends CommonDocumentProcessor {
	private COSEncryption encryption;

	public PDFEncryptionRemover(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws COSSecurityException {
		PDDocument pddoc = getPDDoc();
		COSDocument cosdoc = pddoc.cosGetDoc();
		STDocument stdoc = cosdoc.stGetDoc();
        stdoc.setSystemSecurityHandler(null);
		ok();
	}

	protected PDDocument getPDDoc() {
		// The cast requires the document's implementation to be a PDDocument.
		return (PDDocument) getDocument().getImpl();
	}
}

/*
 * Creates or finds a signature field and saves the document without applying a signature. The
 * field reference comes from the signer's arguments or, when none is set, from a new field named
 * "Sig". An appearance is built only when the field is visible. The saved document becomes the
 * result.
 */
package com.rentatix.security.method.pdf.signing;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class PDFDocumentFieldOnlySigner extends CommonDocumentProcessor {

	private static final ILogger Log = PACKAGE.Log;

	public PDFDocumentFieldOnlySigner(IFactory instantiatingFactory, IDocument document) {
		super(instantiatingFactory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		IFieldReference fieldReference = PDFDocumentSigner.getFieldReference(getArgs());
		if (fieldReference == null) {
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("no field position set, creating invisble signature position."); //$NON-NLS-1$
			}
			// The new reference is used as is, so the created field keeps no visible position.
			fieldReference = new NewFieldReference((PDDocument) getDocument().getImpl(), "Sig"); //$NON-NLS-1$
		}
		PDAFSignatureField signatureField = (PDAFSignatureField) fieldReference.getField();
		// A reference can exist while its field does not, so this check stops the run before any
		// appearance is built or anything is saved.
		if (signatureField == null) {
			throw new IllegalArgumentException("referenced signature field doesn't exist");
		}
		if (fieldReference.isVisible()) {
			AppearanceCreatorTools.createAppearance(signatureField);
		}
		saveDocument(null);
		// The same document object is returned as the result after saving.
		setResult(getDocument());
		ok();
	}
}

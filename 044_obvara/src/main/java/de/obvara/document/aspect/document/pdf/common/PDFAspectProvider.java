/*
 * Base class for the PDF aspect providers here, which passes the aspect type up and declares
 * PDFDocument as the document class they handle.
 */
package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.common.CommonAspectProvider;
import de.obvara.document.aspect.common.CommonAspectType;
import de.obvara.document.model.IDocument;
import com.rentatix.document.pdf.PDFDocument;

public abstract class PDFAspectProvider extends CommonAspectProvider {

	protected PDFAspectProvider(CommonAspectType type) {
		super(type);
	}

	@Override
	public Class<? extends IDocument> getDocumentClass() {
		return PDFDocument.class;
	}

}

/*
 * Creates a PageImporter for the target document. It loads the source document from the
 * "sourceDocument" argument and reads the field rename flag. An I/O failure while loading becomes
 * an ObjectCreationException, and a missing source becomes an IllegalArgumentException.
 */
package com.rentatix.pdf.processor.pageimporter;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

public class PageImporterFactory extends CommonDocumentProcessorFactory {

	public static final String ID = "com.rentatix.pdf.processor.pageimporter.PageImporterFactory";

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CommonProcessor basicCreateDocumentProcessor(
			IDocument targetDocument, IArgs args) throws ObjectCreationException {
		PageImporter processor = null;
		IDocument documentSource = null;
		try {
			documentSource = DocumentTools.getDocument(args, "sourceDocument");
		} catch (IOException e1) {
			throw new ObjectCreationException(e1);
		}
		if (documentSource == null) {
			throw new IllegalArgumentException("'sourceDocument may not be null");
		}
		processor = new PageImporter(this, targetDocument);
		processor.setSourceDocument(documentSource);
		// If the argument is absent the flag is false, so PageImporter uses no field name prefix
		// and imported fields keep their names.
		boolean renameFields = ArgTools.getBool(args, PageImporter.ARG_RENAME_FIELDS, false);
		processor.setRenameFields(renameFields);
		return processor;
	}

}

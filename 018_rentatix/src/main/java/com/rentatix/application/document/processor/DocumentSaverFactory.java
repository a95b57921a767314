/*
 * Document processor factory that wraps the given document in a DocumentSaver and chooses its
 * recent-locator context.
 */
package com.rentatix.application.document.processor;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.LocatorUsage;

public class DocumentSaverFactory extends CommonDocumentProcessorFactory {
	public static final String ID = "com.rentatix.application.document.processor.DocumentSaverFactory"; //$NON-NLS-1$

	public DocumentSaverFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		DocumentSaver instance = new DocumentSaver(this, document);
		String context = (String) document
				.getAttribute(LocatorUsage.ATTR_LOCATORRECENTCONTEXT);
		// An explicit "locatorRecentContext" argument wins. Otherwise the document's stored
		// context attribute is used, and otherwise "main". For example, a document loaded with
		// context "archive" is saved under "archive" too.
		instance.setLocatorRecentContext(ArgTools.getString(args, "locatorRecentContext", context == null ? "main" : context)); //$NON-NLS-1$ //$NON-NLS-2$
		return instance;
	}
}

/*
 * Builds a new document of the type named by the "documentType" argument and exposes it as the
 * processor result. Progress is reported around the creation. The new document is tagged with the
 * recent-locator context that its factory set.
 */
package com.rentatix.application.document.processor;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.model.ICreator;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.LocatorUsage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;

public class DocumentCreator extends CommonProcessor implements ICreator {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IDocument document;
	/**
	 * Stored on the new document as its recent-locator context attribute. DocumentCreatorFactory
	 * sets it and defaults it to "main".
	 */
	private String locatorRecentContext = null;

	public DocumentCreator(IFactory factory) {
		super(factory);
	}

	@Override
	protected Object basicGetResult() {
		return document;
	}

	@Override
	protected void basicRun() {
		IProgressMonitor aProgressMonitor = Reporter.get().reportActivityStart(
				Msg.getMessage("DocumentCreator.CreateNewDocument"), 0); //$NON-NLS-1$
		IDocumentType documentType = DocumentTools.getDocumentType(getArgs(),
				"documentType", null); //$NON-NLS-1$
		// If no document type can be resolved, the run fails with a RuntimeException before
		// creation is attempted.
		if (documentType == null) {
			throw new RuntimeException("document type not found"); //$NON-NLS-1$
		}
		try {
			setDocument(documentType.createNew(getArgs()));
			if (getDocument() != null) {
				getDocument().setAttribute(LocatorUsage.ATTR_LOCATORRECENTCONTEXT,
						getLocatorRecentContext());
			}
			Reporter.get().reportStatus(Msg.getString("DocumentCreator.CreatedNewDocument"), 0); //$NON-NLS-1$
			ok();
		} catch (Exception e) {
			String title = Msg.getString("DocumentCreator.TitleError"); //$NON-NLS-1$
			String msg = Msg.getString("DocumentCreator.ErrorCreatingDocument", e.getMessage()); //$NON-NLS-1$
			throw new RuntimeException(msg, e);
		} finally {
			// Ends the progress activity on both success and failure.
			aProgressMonitor.end();
		}
	}

	@Override
	public IDocument getDocument() {
		return document;
	}

	public String getLocatorRecentContext() {
		return locatorRecentContext;
	}

	protected void setDocument(IDocument doc) {
		document = doc;
	}

	public void setLocatorRecentContext(String locatorRecentContext) {
		this.locatorRecentContext = locatorRecentContext;
	}
}

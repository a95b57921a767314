/*
 * Opens a document in two steps. It runs the DocumentLoaderFactory functor and takes the document
 * it returns, then launches a viewer for that document through the viewer factory. The viewer is
 * the processor result.
 */
package com.rentatix.application.document.processor;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.model.IOpener;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

public class DocumentOpener extends CommonProcessor implements IOpener {
	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IDocument document;

	private IViewer viewer;

	protected DocumentOpener(IFactory factory) {
		super(factory);
	}

	@Override
	protected Object basicGetResult() {
		return viewer;
	}

	@Override
	protected void basicRun() throws Exception {
		IDocument document = null;
		try {
			document = (IDocument) FunctorTools.perform(
					DocumentLoaderFactory.ID, getArgs());
		} catch (FunctorCancelledException e) {
			cancel();
			return;
		} catch (FunctorExecutionException e) {
			// Unwraps the functor exception so that the loader's own exception reaches the caller.
			throw (Exception) e.getCause();
		}
		// The loaded document goes into the arguments under "document" so that the viewer factory
		// receives it.
		getArgs().put("document", document); //$NON-NLS-1$
		setDocument(document);
		// A null document is treated as a cancel, not as a failure.
		if (getDocument() == null) {
			cancel();
			return;
		}
		try {
			viewer = (IViewer) FunctorTools.launch(
					DocumentViewerFactory.ID, getArgs());
			// the viewer of a document open already (the document's one) shows it again
			if (viewer instanceof IActivateDeactivate) {
				((IActivateDeactivate) viewer).activate();
			}
			ok();
		} finally {
			// release is called with the document itself, whether the viewer launch succeeded or
			// threw.
			getDocument().release(getDocument());
		}
	}

	public IDocument getDocument() {
		return document;
	}

	public IViewer getViewer() {
		return viewer;
	}

	protected void setDocument(IDocument document) {
		this.document = document;
	}
}

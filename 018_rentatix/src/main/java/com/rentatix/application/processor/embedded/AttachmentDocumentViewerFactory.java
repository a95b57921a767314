/*
 * Creates viewers for an attachment by dispatching on its base document rather than on the
 * attachment itself. The document from DocumentTools.getDocumentOrCurrent is adapted to an
 * IBaseDocumentResolver. The resolved base document then replaces the document argument and serves
 * as the dispatch target for the Viewer method. When the created viewer is a document processor, a
 * listener releases its document once a StartedEvent arrives.
 */
package com.rentatix.application.processor.embedded;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

public class AttachmentDocumentViewerFactory extends CommonDispatchingFactory {

	static protected IDocument getBaseDocument(IArgs args) throws IOException {
		IDocument baseDocument = DocumentTools.getDocumentOrCurrent(args, "document"); //$NON-NLS-1$
		// Each failed step (no document, no resolver adapter, or a resolver exception) ends in
		// null rather than a thrown exception.
		if (baseDocument == null) {
			return null;
		}
		IBaseDocumentResolver resolver = AdapterTools.getAdapter(baseDocument,
				IBaseDocumentResolver.class, null);
		if (resolver == null) {
			return null;
		}
		// A resolver failure is reported to the user and swallowed, so the caller only sees null.
		try {
			return resolver.resolveBaseDocument(baseDocument);
		} catch (Exception e) {
			String msg = Msg.getString("AttachmentDocumentViewerFactory.CantResolveDocument"); //$NON-NLS-1$
			Reporter.get().reportError(Msg.getString("AttachmentDocumentViewerFactory.reportError.title"), msg, e, 0);
			return null;
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Method to dispatch the creation of the viewer object based on the
	 * document type.
	 */
	public static final String METHOD_VIEWER = "Viewer"; //$NON-NLS-1$

	@Override
	protected Object getDoubleDispatchTarget(IArgs args) throws Exception {
		// the viewer of the base document is made for the base document
		IDocument baseDocument = getBaseDocument(args);
		// Overwriting the document argument makes the dispatched viewer receive the base document,
		// not the attachment.
		args.put("document", baseDocument); //$NON-NLS-1$
		return baseDocument;
	}

	@Override
	protected String getMethodName() {
		return METHOD_VIEWER;
	}

	public Class getResultType() {
		return IViewer.class;
	}

	@Override
	public Object createInstance(IArgs args) throws ObjectCreationException {
		Object result = super.createInstance(args);
		// Only document processors get the listener; any other result is returned untouched.
		if (result instanceof IDocumentProcessor) {
			((IDocumentProcessor) result).addNotificationListener(StartedEvent.ID, new INotificationListener<StartedEvent>() {
				public void handleEvent(StartedEvent event) {
					IDocumentProcessor proc = (IDocumentProcessor) result;
					proc.getDocument().release(null);
				}
			});
		}
		return result;
	}

}

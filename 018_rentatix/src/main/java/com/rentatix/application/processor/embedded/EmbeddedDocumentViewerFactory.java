package com.rentatix.application.processor.embedded;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class EmbeddedDocumentViewerFactory extends CommonFactory {

	/**
	 * Whether to open the embedded document automatically in its own
	 * viewer. The value is used to determine how many parent documents
	 * need to be navigated before showing the subdocument.
	 * 
	 * This can be used to for example view the first page of an embedded
	 * PDF. The PDF itself is embedded in a parent document, the first
	 * page is embedded in the PDF document.
	 * 
	 * If set to value else than 0, the navigation is performed
	 * automatically. Recursive navigation is triggered with a value of
	 * -1.
	 */
	public static final String ARG_AUTOOPEN = "autoOpen"; //$NON-NLS-1$

	/**
	 * The viewer spec whose arguments are passed to the basic embedded
	 * document viewer.
	 */
	public static final String ARG_VIEWER = "viewer"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Method to extract the document to be viewed from the base document.
	 */
	public static final String METHOD_DOCUMENTEXTRACTOR = "DocumentExtractor"; //$NON-NLS-1$

	public Object createInstance(IArgs args) throws ObjectCreationException {
		IDocument doc = (IDocument) args.get("document"); //$NON-NLS-1$
		if (doc == null) {
			throw new ObjectCreationException("factory '" + getId() + "' ARG_DOCUMENT may not be null"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// get optional "autoOpen" argument value
		int autoOpen = ArgTools.getInt(args, ARG_AUTOOPEN, -1);
		if (autoOpen != 0) {
			// the main document is supposed to be opened in its own viewer,
			// create a copy of the arguments and configure
			IArgs documentArgs = args.copy();
			if (autoOpen > 0) {
				documentArgs.put(ARG_AUTOOPEN, autoOpen - 1);
			}

			IDocument result = null;
			try {
				// ask the current doc to provide the view to navigate to.
				// it might be a subfile that has to be extracted first.
				result = (IDocument) FunctorTools.asResult((IProcessor) doc.invoke(METHOD_DOCUMENTEXTRACTOR, documentArgs));
				// When the extractor yields no document, nothing is shown and nothing needs
				// releasing.
				if (result == null) {
					return null;
				}
				return result.invoke("view", documentArgs); //$NON-NLS-1$
			} catch (MethodException e) {
				// there is no viewer matching this document type registered.
				// inform the user about it. Don't spam him with error popups
				// but at least put a hint in the log.
				IDocument typedDocument = (result != null) ? result : doc;
				Log.log(Level.SEVERE, Msg.getString("EmbeddedDocumentViewerFactory.NoViewerForType", typedDocument.getType().getDefaultExtension()), // //$NON-NLS-1$
						new Object[] {}); // $NON-NLS-1$
				return null;
			} catch (Exception e) {
				String msg = Msg.getString("EmbeddedDocumentViewerFactory.CantExtractDocument"); //$NON-NLS-1$
				Reporter.get().reportError(Msg.getString("EmbeddedDocumentViewerFactory.reportError.title"), msg, e, 0); //$NON-NLS-1$
				return null;
			} finally {
				// if a new document is created above. we have to release the
				// "private" reference
				if (result != null) {
					// Released with the document itself as handle, paired with the reference the
					// extraction call returned. This runs on the success path and on both failure
					// paths.
					result.release(result);
				}
			}
		} else {
			// no automated view because of value 0 of ARG_AUTOOPEN
			InstanceSpec viewerSpec = InstanceSpec.getOrCreate(args.copy(), ARG_VIEWER, Object.class);

			// show the basic embedded document viewer with the viewer args
			viewerSpec.getArgs().put("document", doc); //$NON-NLS-1$
			try {
				return (IProcessor) FunctorTools.launch(BasicEmbeddedDocumentViewerFactory.ID, viewerSpec.getArgs());
			} catch (Exception e) {
				Reporter.get().reportError(Msg.getString("EmbeddedDocumentViewerFactory.reportError.title"), e.getMessage(), e, 0); //$NON-NLS-1$
				return null;
			}
		}
	}

	public Class getResultType() {
		return IViewer.class;
	}

}

package com.rentatix.instrument.exchange.framework;

import com.rentatix.application.document.processor.DocumentViewerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

/**
 * Base class of importers reading one file (the import locator) into a target document. The
 * target is the document given as "document" argument or, without one, a new document from
 * {@link #createDefaultDocument()}, which is shown in a viewer once the import succeeded. The
 * result is the target document.
 */
public abstract class StreamImporter extends CommonProcessor<IDocument> implements IStreamImporter {

	/**
	 * The argument holding the file to import.
	 */
	public static final String ARG_IMPORTLOCATOR = "importLocator"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	private ILocator importLocator;

	private IDocument document;

	private Object documentReferenceHandle;

	/**
	 * True when the target document was created by this importer.
	 */
	private boolean documentCreated;

	public StreamImporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void acquireResources() throws IOException {
		super.acquireResources();
		Object arg = getArgs().get(IDocumentProcessor.ARG_DOCUMENT);
		if (arg instanceof IDocument) {
			document = (IDocument) arg;
			// The handle from acquire is handed back on release, so exactly this importer's
			// reference is dropped.
			documentReferenceHandle = document.acquire();
		} else {
			// The new document comes with one reference, which this importer holds until it is
			// released.
			document = createDefaultDocument();
			// If createDefaultDocument returns null, the result is null and no viewer is opened.
			documentCreated = document != null;
		}
	}

	@Override
	protected IDocument basicGetResult() {
		return document;
	}

	/**
	 * A new document created by this importer is opened in a viewer, which holds its own
	 * reference to it.
	 */
	@Override
	protected void basicOK() {
		super.basicOK();
		// Only a document created here is shown; a document given in the arguments is not opened.
		if (documentCreated && document != null) {
			final Args args = Args.create();
			args.put(IDocumentProcessor.ARG_DOCUMENT, document);
			// A wizard runs the importer outside the user interface thread, so the viewer is
			// opened in that thread.
			Toolkit.get().invokeNow(new Runnable() {
				@Override
				public void run() {
					try {
						// A failure to open the viewer is only logged; the import still counts as
						// succeeded.
						FunctorTools.perform(DocumentViewerFactory.ID, args);
					} catch (Exception e) {
						Log.log(Level.WARN, "can't open viewer for imported document", e); //$NON-NLS-1$
					}
				}
			});
		}
	}

	/**
	 * The target document used when no document is given in the arguments; none by default.
	 */
	protected IDocument createDefaultDocument() throws IOException {
		return null;
	}

	public IDocument getDocument() {
		return document;
	}

	public ILocator getImportLocator() {
		return importLocator;
	}

	@Override
	protected void releaseResources() {
		if (document != null) {
			// A created document drops the reference it came with (null handle), a given one drops
			// the acquired handle; a viewer opened in basicOK keeps its own reference.
			document.release(documentCreated ? null : documentReferenceHandle);
			documentReferenceHandle = null;
		}
		super.releaseResources();
	}

	public void setImportLocator(ILocator importLocator) {
		this.importLocator = importLocator;
	}
}

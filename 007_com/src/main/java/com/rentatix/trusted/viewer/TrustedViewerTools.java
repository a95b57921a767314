package com.rentatix.trusted.viewer;

import com.rentatix.application.document.processor.DocumentViewerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

/**
 * Opens documents in the trusted viewer (an optional module); where it is not installed or gives no
 * viewer, the standard document viewer is used.
 */
public class TrustedViewerTools {

	/** The factory of the trusted viewer. */
	public static final String FACTORY_ID = "com.rentatix.trusted.viewer.TrustedViewerFactory"; //$NON-NLS-1$

	/**
	 * Open <code>document</code> in the trusted viewer, else in the standard viewer.
	 * 
	 * @return the viewer, or null if neither could be opened
	 */
	public static Object open(IDocument document) {
		IArgs args = Args.create();
		args.put("document", document); //$NON-NLS-1$
		Object viewer = null;
		try {
			// Any exception is taken to mean that no trusted viewer is available.
			viewer = FunctorTools.launch(FACTORY_ID, args);
		} catch (Exception e) {
			// no trusted viewer
		}
		// A null result also falls back to the standard viewer, which gets the same arguments.
		if (viewer != null) {
			return viewer;
		}
		try {
			return FunctorTools.launch(DocumentViewerFactory.ID, args);
		} catch (Exception e) {
			// Errors from the standard viewer are dropped too, so the caller only sees null.
			return null;
		}
	}

	private TrustedViewerTools() {
		super();
	}
}

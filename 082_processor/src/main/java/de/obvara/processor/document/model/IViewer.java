package de.obvara.processor.document.model;

import de.obvara.document.model.IDocument;

/**
 * An {@link IDocumentProcessor} that presents its document.
 * 
 */
public interface IViewer<D extends IDocument<M>, M, R> extends
		IDocumentProcessor<D, M, R> {

	/**
	 * The key for the flag that tells the viewer whether closing is offered.
	 */
	public final static String ARG_CLOSEAVAILABLE = "closeAvailable";
}

package de.obvara.processor.document.model;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;

/**
 * An IOpener is a {@link IProcessor} that opens a {@link IViewer} for a
 * {@link IDocument}
 */
public interface IOpener extends IProcessor {

	/**
	 * Return the document being opened
	 */
	public IDocument getDocument();

	/**
	 * return the viewer being used
	 */
	public IViewer getViewer();
}

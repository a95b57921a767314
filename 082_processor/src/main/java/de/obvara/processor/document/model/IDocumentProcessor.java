package de.obvara.processor.document.model;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;

/**
 * An {@link IProcessor} that processes a document.
 * 
 * The document being processed is created when creating the
 * {@link IDocumentProcessor} instance, but may become invalid over time. This
 * may happen if the processor has a lifetime independent of the document model
 * it acts on.
 */
public interface IDocumentProcessor<D extends IDocument<M>, M, R> extends
		IProcessor<R> {

	/**
	 * CommonDocumentProcessorFactory reads the document under this key.
	 */
	public static final String ARG_DOCUMENT = "document";

	/**
	 * The value is read as a digest and checked against the document on start.
	 */
	public static final String ARG_DOCUMENTHASH = "documentHash";

	/**
	 * The document being processed.
	 */
	public D getDocument();

	/**
	 * A human readable long name to identify the underlying document instance.
	 * 
	 */
	public String getLongName();

	/**
	 * A human readable short name to identify the underlying document instance.
	 */
	public String getShortName();
}

/*
 * Saves an XMLDocument by serializing its DOM with an identity Transformer into the output stream
 * of a target locator. When no locator is given, the document's own locator is used. After
 * writing, the document is bound to that locator and reparsed from it. This makes the in-memory
 * DOM match what was written and drops the cached text. Output goes through a wrapper that ignores
 * flush calls and flushes only once, on close.
 */
package com.rentatix.document.xml;

import de.obvara.document.common.CommonSaveFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Functor implementation for saving instances of {@link XMLDocument}.
 */
public class XMLSaveFunctor extends CommonSaveFunctor {

	/**
	 * Passes writes straight through but ignores intermediate flush calls. The wrapped stream is
	 * flushed once, when this wrapper closes.
	 */
	private static class IgnoreFlushOutputStream extends OutputStream {
		private final OutputStream wrapped;
 
		public IgnoreFlushOutputStream(OutputStream out) {
			super();
			wrapped = out;
		}

		@Override
		public void close() throws IOException {
			wrapped.flush();
			wrapped.close();
		}

		@Override
		public void flush() throws IOException {
			// ignored, the wrapped stream is flushed on close instead
		}

		@Override
		public void write(final byte[] b) throws IOException {
			wrapped.write(b);
		}

		@Override
		public void write(final byte[] b, final int off, final int len)
				throws IOException {
			wrapped.write(b, off, len);
		}

		@Override
		public void write(final int b) throws IOException {
			wrapped.write(b);
		}
	}

	protected Object basicSave(IDocument document, ILocator locator, IArgs args)
			throws FunctorException {
		// With no target, the document is written back to its own locator. Otherwise it is rebound
		// to the target before writing.
		if (locator == null) {
			locator = document.getLocator();
		} else {
			((XMLDocument) document).setLocator(locator);
		}

		Document impl = (Document) document.getImpl();

		OutputStream stream = getOutputStream(locator);
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer
					.transform(new DOMSource(impl), new StreamResult(stream));
		} catch (TransformerException e) {
			// Transform failures become functor failures, and the stream is still closed by the
			// finally block.
			throw new FunctorExecutionException(e);
		} finally {
			StreamTools.close(stream);
		}

		((XMLDocument) document).setLocator(locator);

		// reparse the written data so as to update the in memory
		// representation
		try {
			((XMLDocument) document).reparseFromLocator();
		} catch (IOException e) {
			// This is raised after the data has already been written, so the target holds the new
			// content even when the reparse fails.
			throw new FunctorExecutionException(e);
		}

		return document;
	}

	private OutputStream getOutputStream(ILocator locator)
			throws FunctorException {
		try {
			OutputStream stream = locator.getOutputStream();
			// Every stream handed to the transformer is wrapped, so flushing happens only through
			// close.
			return new IgnoreFlushOutputStream(stream);
		} catch (IOException e) {
			throw new FunctorExecutionException(e);
		}
	}
}

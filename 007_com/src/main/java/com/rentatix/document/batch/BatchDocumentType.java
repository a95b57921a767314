package com.rentatix.document.batch;

import de.obvara.batch.io.BatchHandler;
import de.obvara.batch.kernel.Batch;
import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.sax.SAXTools;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * The document type of batch files (xml as {@link de.obvara.batch.io.BatchSerializer} writes it,
 * read by {@link BatchHandler}).
 */
public class BatchDocumentType extends CommonDocumentType<BatchDocument, Batch> {

	public static final String ID = "com.rentatix.document.batch.BatchDocumentType"; //$NON-NLS-1$

	@Override
	protected BatchDocument basicCreateFromImpl(ILocator locator, Object impl) {
		if (!(impl instanceof Batch)) {
			// Any other implementation gives no document rather than an exception.
			return null;
		}
		// A batch without a locator gets a new one from createLocator(null); the batch and the
		// document share that locator.
		if (locator == null) {
			locator = createLocator(null);
		}
		((Batch) impl).setLocator(locator);
		return new BatchDocument(this, locator, (Batch) impl);
	}

	@Override
	protected BatchDocument basicCreateFromLocator(ILocator locator, IArgs args) throws IOException {
		BatchHandler handler = new BatchHandler();
		InputStream is = locator.getInputStream();
		try {
			// An IOException passes through unchanged. Parser and SAX errors become an IOException
			// naming the file, with the cause kept.
			SAXTools.getParserFactory().newSAXParser().parse(is, handler);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("can't read batch '" + locator.getFullName() + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// The stream is closed whether or not parsing succeeded.
			StreamTools.close(is);
		}
		return basicCreateFromImpl(locator, handler.getBatch());
	}

	@Override
	protected BatchDocument basicCreateNew(IArgs args) {
		return basicCreateFromImpl(null, new Batch());
	}

	@Override
	protected String getBaseName(Object source) {
		return "Batch"; //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object source) {
		return "batch"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "batch"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/x-batch+xml"; //$NON-NLS-1$
	}

	public String getLabel() {
		return "Batch"; //$NON-NLS-1$
	}
}

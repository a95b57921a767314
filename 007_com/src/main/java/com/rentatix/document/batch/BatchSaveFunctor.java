package com.rentatix.document.batch;

import de.obvara.batch.io.BatchSerializer;
import de.obvara.batch.kernel.Batch;
import de.obvara.document.common.CommonSaveFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.serialize.StreamSerializationContext;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a batch document with {@link BatchSerializer}.
 */
public class BatchSaveFunctor extends CommonSaveFunctor {

	@Override
	protected Object basicSave(IDocument document, ILocator locator, IArgs args) throws FunctorException {
		Batch batch = (Batch) document.getImpl();
		// Without a locator the document is saved to its own locator.
		if (locator == null) {
			locator = document.getLocator();
		}
		OutputStream os = null;
		try {
			os = locator.getOutputStream();
			new BatchSerializer(new StreamSerializationContext(os), true).serialize(batch);
		} catch (IOException e) {
			throw new FunctorExecutionException(e);
		} finally {
			// The stream is closed even if serializing fails; in that case the batch keeps its old
			// locator and changed flag.
			StreamTools.close(os);
		}
		// Only after a successful write does the batch take the locator and count as unchanged.
		batch.setLocator(locator);
		batch.setChanged(false);
		return document;
	}
}

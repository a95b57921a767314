/*
 * Saves a text document by writing the Text's bytes, encoded with its current encoding, to the
 * target locator's output stream and wrapping any IOException in a FunctorExecutionException.
 */
package com.rentatix.document.text;

import de.obvara.document.common.CommonSaveFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;

public class TextSaveFunctor extends CommonSaveFunctor {

	protected Object basicSave(IDocument document, ILocator locator, IArgs args)
			throws FunctorException {
		Text text = (Text) document.getImpl();
		OutputStream os = null;
		try {
			os = locator.getOutputStream();
			os.write(text.getBytes());
			// Closing inside the try lets a failing close surface as an IOException, while the
			// finally block still closes the stream when writing fails.
			os.close();
		} catch (IOException e) {
			throw new FunctorExecutionException(e);
		} finally {
			StreamTools.close(os);
		}
		// Reached only after a successful write; dirty is cleared before setLocator so the locator
		// event lets TextDocument see a clean text and reset its changed flag.
		text.setDirty(false);
		text.setLocator(locator);
		return document;
	}

}

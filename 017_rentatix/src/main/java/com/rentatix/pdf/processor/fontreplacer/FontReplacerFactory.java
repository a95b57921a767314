/*
 * Builds a FontReplacer for a document with the standard-font substitution mapping, turning Flate
 * compression of rewritten content streams on unless the args set it off.
 */
package com.rentatix.pdf.processor.fontreplacer;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory for font replacers.
 */
public class FontReplacerFactory extends CommonDocumentProcessorFactory {

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args)
			throws ObjectCreationException {
		boolean compress = ArgTools.getBoolean(args, FontReplacer.ARG_COMPRESS_CONTENT_STREAMS, true);
		// Each processor gets its own mapping instance, so converted substitute fonts are cached
		// only for that one run.
		FontReplacer result = new FontReplacer(this, document, new StandardFontToSubstitute());
		result.setCompressContentStreams(compress);
		return result;
	}

}

/*
 * Builds a PageRotator for a document and sets its mode and angle from the args.
 */
package com.rentatix.pdf.processor.pagerotator;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * 
 * Create a {@link PageRotator} processor from supplied data.
 */
public class PageRotatorFactory extends CommonDocumentProcessorFactory {
	public static final String ID = "com.rentatix.pdf.processor.pagerotator.PageRotatorFactory"; //$NON-NLS-1$

	public PageRotatorFactory() {
		super();
	}

	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
			IArgs args) {
		PageRotator processor = new PageRotator(this, doc);
		String mode = ArgTools.getString(args, PageRotator.ARG_ROTATEMODE,
				"relative");
		// The match is exact and case-sensitive: only "relative" adds the angle to each page's
		// rotation, while any other value, e.g. "Relative", rotates to it.
		processor.setRelative(mode.equals("relative"));
		// A missing angle arg defaults to 90 degrees.
		int angle = ArgTools.getInt(args, PageRotator.ARG_ROTATEANGLE, 90);
		processor.setAngle(angle);
		return processor;
	}
}

/*
 * Processor factory that returns a new, unconfigured DocumentOpener for each request. The opener
 * reads everything it needs from its arguments at run time.
 */
package com.rentatix.application.document.processor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;

@SuppressWarnings("rawtypes")
public class DocumentOpenerFactory extends CommonProcessorFactory {
	public static final String ID = "com.rentatix.application.document.processor.DocumentOpenerFactory"; //$NON-NLS-1$

	public DocumentOpenerFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		return new DocumentOpener(this);
	}
}

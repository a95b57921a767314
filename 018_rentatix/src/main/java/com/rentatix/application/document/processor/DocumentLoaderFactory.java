/*
 * Processor factory that creates a DocumentLoader for each request and configures it from the
 * arguments before it runs.
 */
package com.rentatix.application.document.processor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

@SuppressWarnings("rawtypes")
public class DocumentLoaderFactory extends CommonProcessorFactory {
	public static final String ID = "com.rentatix.application.document.processor.DocumentLoaderFactory"; //$NON-NLS-1$

	public DocumentLoaderFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		DocumentLoader instance = new DocumentLoader(this);
		// When the arguments omit them, the recent-locator context defaults to "main" and
		// read-only defaults to false.
		instance.setLocatorRecentContext(ArgTools.getString(args, "locatorRecentContext", "main")); //$NON-NLS-1$ //$NON-NLS-2$
		instance.setReadOnly(ArgTools.getBool(args, "readOnly", false)); //$NON-NLS-1$
		return instance;
	}
}

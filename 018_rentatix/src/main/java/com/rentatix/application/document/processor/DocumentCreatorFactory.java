/*
 * Processor factory that creates a DocumentCreator for each request and hands it the
 * recent-locator context from the arguments.
 */
package com.rentatix.application.document.processor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class DocumentCreatorFactory extends CommonProcessorFactory {
	public static final String METHOD_CREATOR = "Creator"; //$NON-NLS-1$

	public static final String ID = "com.rentatix.application.document.processor.DocumentCreatorFactory"; //$NON-NLS-1$

	public DocumentCreatorFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		DocumentCreator instance = new DocumentCreator(this);
		// Without a "locatorRecentContext" argument the context is "main", the same default that
		// DocumentLoaderFactory uses.
		instance.setLocatorRecentContext(ArgTools.getString(args, "locatorRecentContext", //$NON-NLS-1$
				"main")); //$NON-NLS-1$
		return instance;
	}
}

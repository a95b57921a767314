/*
 * Builds view part processors through a subclass hook, then applies the optional label prefix
 * argument to each one, so every subclass gets prefix handling without repeating it.
 */
package com.rentatix.application.processor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class ViewPartProcessorFactory extends CommonProcessorFactory {

	@Override
	protected final CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		ViewPartProcessor proc = basicCreateViewPartProcessor(args);
		if (proc == null) {
			return null;
		}
		// An absent argument yields null, which leaves getLabel without a prefix.
		String prefix = ArgTools.getString(args, ViewPartProcessor.ARG_LABELPREFIX, null);
		proc.setLabelPrefix(prefix);
		return proc;
	}

	protected abstract ViewPartProcessor basicCreateViewPartProcessor(
			IArgs args) throws ObjectCreationException;

}

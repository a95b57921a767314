/*
 * Creates dialog processors by letting subclasses build the instance and then applying the common
 * args: label prefix (default null), parent window and modal flag (default false).
 */
package com.rentatix.application.processor;

import de.obvara.app.activity.common.IComponent;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public abstract class DialogProcessorFactory extends CommonProcessorFactory {

	@Override
	protected final CommonProcessor basicCreateInstance(IArgs args) {
		DialogProcessor dialogProcessor = basicCreateDialogProcessor(args);
		// A null from the subclass is passed through as no instance, and the argument setup is
		// skipped.
		if (dialogProcessor == null) {
			return null;
		}
		String labelPrefix = ArgTools.getString(args,
				DialogProcessor.ARG_LABELPREFIX, null);
		dialogProcessor.setLabelPrefix(labelPrefix);
		// The cast throws ClassCastException if the parent window argument is not an IComponent.
		dialogProcessor.setParentWindow((IComponent) args
				.get(DialogProcessor.ARG_PARENTWINDOW));
		dialogProcessor.setModal(ArgTools.getBoolean(args,
				DialogProcessor.ARG_MODAL, false));
		return dialogProcessor;
	}

	protected abstract DialogProcessor basicCreateDialogProcessor(IArgs args);
}

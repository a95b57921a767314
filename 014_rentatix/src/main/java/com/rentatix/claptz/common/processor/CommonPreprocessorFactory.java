/*
 * Routes the inherited instance creation to basicCreatePreprocessor, so subclasses supply only
 * that method, and every instance this factory creates is a CommonPreprocessor.
 */
package com.rentatix.claptz.common.processor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class CommonPreprocessorFactory extends CommonProcessorFactory
		implements IPreprocessorFactory {

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return basicCreatePreprocessor(args);
	}

	protected abstract CommonPreprocessor basicCreatePreprocessor(IArgs args)
			throws ObjectCreationException;

}

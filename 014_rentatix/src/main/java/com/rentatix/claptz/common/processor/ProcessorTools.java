/*
 * Creates a processor from a spec and arguments through FactoryTools and casts the result, so a
 * result that is not a processor throws ClassCastException.
 */
package com.rentatix.claptz.common.processor;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

@Deprecated
public class ProcessorTools {

	public static IProcessor createProcessor(Object spec, IArgs args)
			throws ObjectCreationException {
		return (IProcessor) FactoryTools.createInstance(spec, args);
	}
}

/*
 * Creates NullProcessor instances, which end their run at once with a null result, tracked by the
 * base factory while started.
 */
package de.obvara.processor.common;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

@SuppressWarnings("rawtypes")
public class NullProcessorFactory extends CommonProcessorFactory {

	public static final String ID = NullProcessorFactory.class.getName();

	@Override
	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new NullProcessor(this);
	}

}

/*
 * Creates a NotImplementedProcessor for each instance request; through the base factory, started
 * instances are listed and removed again on stop.
 */
package de.obvara.processor.common;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

@SuppressWarnings("rawtypes")
public class NotImplementedProcessorFactory extends CommonProcessorFactory {

	public static final String ID = NotImplementedProcessorFactory.class
			.getName();

	@Override
	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new NotImplementedProcessor(this);
	}

}

/*
 * Builds a fresh ConstantProcessor bound to this factory, which lists it while started and drops
 * it on stop.
 */
package de.obvara.processor.common;

import de.obvara.tools.functor.IArgs;

public class ConstantProcessorFactory extends CommonProcessorFactory {

	public static final String ID = ConstantProcessorFactory.class
			.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		return new ConstantProcessor(this);
	}

}

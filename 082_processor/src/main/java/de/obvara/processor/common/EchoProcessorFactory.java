/*
 * Produces EchoProcessor instances, whose run sets the call arguments as result and finishes
 * immediately via ok().
 */
package de.obvara.processor.common;

import de.obvara.tools.functor.IArgs;

/**
 * The factory for an {@link EchoProcessor}.
 * 
 * 
 */
@SuppressWarnings("rawtypes")
public class EchoProcessorFactory extends CommonProcessorFactory {

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		return new EchoProcessor(this);
	}

}

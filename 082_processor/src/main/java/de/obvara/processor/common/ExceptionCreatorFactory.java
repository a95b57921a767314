/*
 * Creates ExceptionCreator processors; starting one fails it and rethrows, wrapped in a
 * ComponentTargetException.
 */
package de.obvara.processor.common;

import de.obvara.tools.functor.IArgs;

public class ExceptionCreatorFactory extends CommonProcessorFactory {

	public static final String ID = ExceptionCreatorFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		return new ExceptionCreator(this);
	}

}

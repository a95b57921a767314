/*
 * A processor whose run always throws, so run() calls fail() and the promise completes
 * exceptionally.
 */
package de.obvara.processor.common;

import de.obvara.tools.factory.IFactory;

/**
 * Simple processor to raise an exception.
 * 
 * 
 */
public class ExceptionCreator extends CommonProcessor {

	public ExceptionCreator(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() {
		throw new RuntimeException("forced exception");
	}

}

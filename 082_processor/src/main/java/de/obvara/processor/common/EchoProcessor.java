package de.obvara.processor.common;

import de.obvara.tools.factory.IFactory;

/**
 * A simple processor which echoes it input arguments.
 * 
 */
public class EchoProcessor extends CommonProcessor {

	public EchoProcessor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() {
		// The result is the args object itself, and ok is called synchronously so the promise
		// completes within start.
		setResult(getArgs());
		ok();
	}

}

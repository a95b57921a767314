/*
 * Calls the shared not-implemented report, then ends the run successfully.
 */
package de.obvara.processor.common;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.common.NotImplementedFunctor;

/**
 * Report that the requested feature is not implemented.
 * 
 */
public class NotImplementedProcessor extends CommonProcessor {

	public NotImplementedProcessor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() {
		NotImplementedFunctor.reportNotImplemented();
		// ok() stops the processor, which finishes the promise with this null result.
		setResult(null);
		ok();
	}

}

package de.obvara.processor.common;

import de.obvara.tools.factory.IFactory;

/**
 * A processor that performs an immediate ok() and always results in null.
 * 
 * 
 */
public class NullProcessor extends CommonProcessor {

	public NullProcessor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() {
		// Finishes synchronously, so the promise is already complete when start returns.
		setResult(null);
		ok();
	}

}

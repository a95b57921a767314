package com.rentatix.application.processor;

import de.obvara.tools.factory.IFactory;

/**
 * A specialized view processor that is not bound to a document.
 * <p>
 * Therefore the class parameter is set to <code>Object</code>.
 */
public abstract class IndependentViewer extends ViewPartProcessor<Object> {

	public IndependentViewer(IFactory factory) {
		super(factory);
	}
}

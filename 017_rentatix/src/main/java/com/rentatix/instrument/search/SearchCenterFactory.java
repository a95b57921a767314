/*
 * Creates the search viewer for the application's view framework; each call makes a new
 * SearchCenter tied to this factory and ignores its arguments.
 */
package com.rentatix.instrument.search;

import com.rentatix.application.processor.IndependentViewerFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.tools.functor.IArgs;

public class SearchCenterFactory extends IndependentViewerFactory {

	/**
	 * This id is the fully qualified class name.
	 */
	public final static String ID = "com.rentatix.instrument.search.SearchCenterFactory"; //$NON-NLS-1$

	public SearchCenterFactory() {
		super();
	}

    protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
        return new SearchCenter(this);
	}
}

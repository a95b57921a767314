/*
 * Creates an AspectViewer bound to this factory; the viewer casts it back in myFactory.
 */
package com.rentatix.application.aspect;

import com.rentatix.application.processor.DetailViewerFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.tools.functor.IArgs;

public class AspectViewerFactory extends DetailViewerFactory {
	public static final String ID = "com.rentatix.application.aspect.AspectViewerFactory";

	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
		return new AspectViewer(this);
	}

}

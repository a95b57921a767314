/*
 * Supplies view-part processors for the service-container console: each request gets a new console
 * that holds this factory, and the args are ignored.
 */
package com.rentatix.service.console;

import com.rentatix.application.processor.IndependentViewerFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.tools.functor.IArgs;

public class ServiceContainerConsoleFactory extends IndependentViewerFactory {
	@Override
	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
		return new ServiceContainerConsole(this);
	}
}

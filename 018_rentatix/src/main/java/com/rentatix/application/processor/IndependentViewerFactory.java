/*
 * Base factory for view parts that are not bound to a document.
 */
package com.rentatix.application.processor;

public abstract class IndependentViewerFactory extends
		ViewPartProcessorFactory {
}

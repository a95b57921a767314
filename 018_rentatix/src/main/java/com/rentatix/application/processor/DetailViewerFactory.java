/*
 * Abstract subclass of ViewPartProcessorFactory that adds no members.
 */
package com.rentatix.application.processor;

public abstract class DetailViewerFactory extends ViewPartProcessorFactory {

}

package com.rentatix.instrument.exchange.framework;

import de.obvara.processor.common.CommonProcessorFactory;

/**
 * Base class of importer factories; subclasses create the importer in basicCreateInstance.
 */
public abstract class CommonImporterFactory extends CommonProcessorFactory {

}

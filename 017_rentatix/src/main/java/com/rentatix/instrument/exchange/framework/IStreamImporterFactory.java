package com.rentatix.instrument.exchange.framework;

import de.obvara.tools.factory.IFactory;

/**
 * A factory creating {@link IStreamImporter} instances.
 */
public interface IStreamImporterFactory extends IFactory {

}

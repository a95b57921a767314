package com.rentatix.instrument.exchange.framework;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;

/**
 * A processor that reads a file (the import locator) and renders its content into a target
 * document; its result is that document.
 */
public interface IStreamImporter extends IProcessor<IDocument> {

}

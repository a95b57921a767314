package de.obvara.security.device.processor;

import de.obvara.processor.model.IProcessor;

/**
 * Marker interface for preprocessors that prepare an ISigner.
 */
public interface ISignerPreprocessor extends IProcessor {

}

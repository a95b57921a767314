/*
 * Marker type for processors that run as preprocessors.
 */
package com.rentatix.claptz.common.processor;

import de.obvara.processor.model.IProcessor;

public interface IPreprocessor extends IProcessor {
}

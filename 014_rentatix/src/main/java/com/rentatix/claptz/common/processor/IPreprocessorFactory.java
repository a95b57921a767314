/*
 * Marker type for factories that create preprocessors.
 */
package com.rentatix.claptz.common.processor;

import de.obvara.tools.factory.IFactory;

public interface IPreprocessorFactory extends IFactory {
}

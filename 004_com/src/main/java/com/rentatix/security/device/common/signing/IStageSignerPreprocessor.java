/*
 * Declares no members of its own; it only narrows IProcessor to a distinct type.
 */
package com.rentatix.security.device.common.signing;

import de.obvara.processor.model.IProcessor;

public interface IStageSignerPreprocessor extends IProcessor {

}

/*
 * Gives callers access to an IProcessor held by the implementing object.
 */
package com.rentatix.claptz.common.wizard;

import de.obvara.processor.model.IProcessor;

public interface IProcessorWizard {
	IProcessor getProcessor();
}

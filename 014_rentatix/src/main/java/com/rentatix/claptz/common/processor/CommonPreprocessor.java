/*
 * Base for preprocessors that keep a reference to the processor they serve.
 * PreprocessorTools.getPreprocessors sets this reference right after creating the preprocessor.
 */
package com.rentatix.claptz.common.processor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.factory.IFactory;

public abstract class CommonPreprocessor extends CommonProcessor implements
		IPreprocessor {
	private Object baseProcessor;

	public CommonPreprocessor(IFactory factory) {
		super(factory);
	}

	public Object getBaseProcessor() {
		return baseProcessor;
	}

	public void setBaseProcessor(Object baseProcessor) {
		this.baseProcessor = baseProcessor;
	}

}

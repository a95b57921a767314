package com.rentatix.claptz.common.processor;

import de.obvara.processor.model.IProcessor;

/**
 * An interface to describe a processor that can be controlled by their
 * preprocessor handler.
 */
public interface IPreprocessorSupport<T> extends IProcessor<T> {

	/**
	 * The key of the argument containing the list of preprocessors of type
	 * {@link IArgs}.
	 */
	public static final String ARG_PREPROCESSORS = "preprocessors"; //$NON-NLS-1$

	/**
	 * The key of the argument containing the processor of type
	 * {@link IArgs}.
	 */
	public static final String ARG_PROCESSOR = "processor"; //$NON-NLS-1$

}

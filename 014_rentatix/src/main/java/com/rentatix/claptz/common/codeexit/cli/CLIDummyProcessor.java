/*
 * Processor that only carries a reference to a CLI processor, so code run by the perform option
 * can reach the CLI and its stack through the event target. The factory sets the reference right
 * after construction, and getDocument peeks without popping, which leaves the stack unchanged.
 */
package com.rentatix.claptz.common.codeexit.cli;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.cli.CLIProcessor;
import de.obvara.tools.factory.IFactory;

public class CLIDummyProcessor extends CommonProcessor {

	public static final String ARG_CLIPROCESSOR = "cliProcessor";

	private CLIProcessor cliProcessor;

	public CLIDummyProcessor(IFactory factory) {
		super(factory);
	}

	public CLIProcessor getCliProcessor() {
		return cliProcessor;
	}

	/**
	 * @return Если на вершине стека находится документ, то возвращаем его, иначе
	 *         null.
	 */
	public IDocument getDocument() {
		if (!getCliProcessor().isEmpty()) {
			Object topValue = cliProcessor.peek();
			if (topValue instanceof IDocument) {
				return (IDocument) topValue;
			}
		}
		return null;
	}

	protected void setCliProcessor(CLIProcessor cliProcessor) {
		this.cliProcessor = cliProcessor;
	}
}

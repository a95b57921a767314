/*
 * Builds CLIDummyProcessor instances and takes the CLI processor from the argument set under
 * ARG_CLIPROCESSOR. CLIOPPerform uses the shared ACTIVE instance to create the target of each
 * event.
 */
package com.rentatix.claptz.common.codeexit.cli;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.cli.CLIProcessor;
import de.obvara.tools.functor.IArgs;

public class CLIDummyProcessorFactory extends CommonProcessorFactory {

	public static final CLIDummyProcessorFactory ACTIVE = new CLIDummyProcessorFactory();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		CLIProcessor cliProcessor = (CLIProcessor) args.get(CLIDummyProcessor.ARG_CLIPROCESSOR);
		CLIDummyProcessor myProcessor = new CLIDummyProcessor(this);
		myProcessor.setCliProcessor(cliProcessor);
		return myProcessor;
	}
}

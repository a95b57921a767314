/*
 * Handles the performpoparg option: it takes the top value off the CLI stack and stores it in the
 * perform argument map, under the name given as the option value.
 */
package com.rentatix.claptz.common.codeexit.cli;

import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.functor.Args;

public class CLIAPPerformPopArg extends CommonCLIOptionProcessor {

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("ppoparg", "performpoparg", "perform pop argument");
	}

	@Override
	public void processOption(ICLIProcessor cli, ICLIOption option) throws CLIException {
		// The pop runs before the map check, so the value leaves the stack even when the option
		// then fails; with a null name the value is dropped.
		Object value = pop(cli, Object.class);
		Args arguments = (Args) cli.getData(CLIOPPerform.ATTR_ARGUMENTS);
		if (arguments == null) {
			throw new CLIException("--perform option missing");
		}
		String argumentName = option.getValue();
		if (argumentName != null) {
			arguments.put(argumentName, value);
		}
	}
}

/*
 * Handles the performpopargs option: it pops an argument set from the CLI stack and copies all of
 * its entries into the perform argument map, so a set built earlier can feed the script in one
 * step.
 */
package com.rentatix.claptz.common.codeexit.cli;

import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

public class CLIAPPerformPopArgs extends CommonCLIOptionProcessor {

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("ppopargs", "performpopargs", "perform pop arguments");
	}

	@Override
	public void processOption(ICLIProcessor cli, ICLIOption option) throws CLIException {
		// This pops before the map is checked, so a missing perform option still consumes the
		// stack entry.
		IArgs value = pop(cli, IArgs.class);
		Args arguments = (Args) cli.getData(CLIOPPerform.ATTR_ARGUMENTS);
		if (arguments == null) {
			throw new CLIException("--perform option missing");
		}
		ArgTools.putAll(arguments, value);
	}
}

/*
 * Handles the performarg option: it adds one named argument to the map that the perform option
 * keeps in the CLI data, splitting the option value at its first equals sign into a name and a
 * value.
 */
package com.rentatix.claptz.common.codeexit.cli;

import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;

public class CLIAPPerformArg extends CommonCLIOptionProcessor {

	public static final String SEPARATOR = "=";

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("pa", "performarg", "perform argument");
	}

	@Override
	public void processOption(ICLIProcessor cli, ICLIOption option) throws CLIException {
		Args arguments = (Args) cli.getData(CLIOPPerform.ATTR_ARGUMENTS);
		if (arguments == null) {
			throw new CLIException("--perform option missing");
		}
		String value = option.getValue();
		if (value != null) {
			// Only the first separator splits, so "a=b=c" stores "b=c" under "a". Text without a
			// separator is stored with an empty value, and a null value adds nothing.
			int pos = value.indexOf(CLIAPPerformArg.SEPARATOR);
			if (pos >= 0) {
				ArgTools.putPath(arguments, value.substring(0, pos), value.substring(pos + 1, value.length()));
			} else {
				ArgTools.putPath(arguments, value, "");
			}
		}
	}
}

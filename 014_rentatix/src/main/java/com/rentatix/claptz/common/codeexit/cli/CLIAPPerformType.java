/*
 * Handles the performtype option by storing its raw value in the CLI data under ATTR_TYPE, which
 * CLIOPPerform.processOption passes to the CodeExit as its type.
 */
package com.rentatix.claptz.common.codeexit.cli;

import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;

public class CLIAPPerformType extends CommonCLIOptionProcessor {

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("pt", "performtype", "perform type");
	}

	@Override
	public void processOption(ICLIProcessor cli, ICLIOption option) throws CLIException {
		cli.setData(CLIOPPerform.ATTR_TYPE, option.getValue());
	}
}

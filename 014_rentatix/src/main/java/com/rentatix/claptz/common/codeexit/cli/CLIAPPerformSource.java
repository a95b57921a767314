/*
 * Handles the performsource option by storing its raw value in the CLI data under ATTR_SOURCE,
 * where CLIOPPerform.processOption reads it as the script source to run.
 */
package com.rentatix.claptz.common.codeexit.cli;

import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;

public class CLIAPPerformSource extends CommonCLIOptionProcessor {

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("ps", "performsource", "perform source");
	}

	@Override
	public void processOption(ICLIProcessor cli, ICLIOption option) throws CLIException {
		String value = option.getValue();
		cli.setData(CLIOPPerform.ATTR_SOURCE, value);
	}
}

/*
 * Implements popall: after registering an automation start, it pops operands until the processor
 * reports empty, so an already empty processor is left as is and no CLIException is declared.
 */
package com.rentatix.claptz.common.cli.option;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;

public class CLIOPPopAll extends CommonCLIOptionMainProcessor {

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("popall", "popall", "pop all operands");
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option) {
		ClaptzLicenseTools.cliStartAutomation(processor);
		while (!processor.isEmpty()) {
			processor.pop();
		}
	}

}

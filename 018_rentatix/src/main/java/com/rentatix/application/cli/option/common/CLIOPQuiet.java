/*
 * Option -q/--quiet empties the processor's stack after the licensing automation call.
 */
package com.rentatix.application.cli.option.common;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;

public class CLIOPQuiet extends CommonCLIOptionMainProcessor {

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("q", "quiet", "suppresses viewer");
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option) {
		ClaptzLicenseTools.cliStartAutomation(processor);
		// Each pop discards one entry until none remain, so options after this one find no
		// document to peek or pop.
		while (!processor.isEmpty()) {
			processor.pop();
		}
	}
}

/*
 * Waits on a synch file through SynchTools.waitSynchFile, taking the file path from the option's
 * first value and a wait time from its second. After an automation start is registered, a missing
 * path sets result code 1 and an IOException sets -2, each rethrown as CLIException.
 */
package com.rentatix.claptz.common.cli.option;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.file.SynchTools;

import java.io.File;
import java.io.IOException;

public class CLIOPWaitSynchfile extends CommonCLIOptionMainProcessor {

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("waitsynchfile", "waitsynchfile",
				"wait for synch file");
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		ClaptzLicenseTools.cliStartAutomation(processor);
		String value = option.getValue(0);
		if ((value == null) || (value.length() == 0)) {
			processor.setResultCode(1);
			throw new CLIException("missing argument");
		}
		int waitMillis;
		try {
			// The second value defaults to 60000 when absent, and an unparsable one such as "abc"
			// also falls back to 60000 instead of failing the option.
			waitMillis = Integer.parseInt(option.getValue(1, "60000"));
		} catch (NumberFormatException e) {
			waitMillis = 60000;
		}
		try {
			SynchTools.waitSynchFile(new File(value), waitMillis);
		} catch (IOException e) {
			processor.setResultCode(-2);
			throw new CLIException("io exception (" + e.getMessage() + ")");
		}
	}
}

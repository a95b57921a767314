/*
 * Deletes a synch file named by the option value through SynchTools.delSynchFile, after
 * registering an automation start with the license tools. Failures set a result code before
 * throwing CLIException: 1 for a missing value, -2 for an IOException.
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

public class CLIOPDelSynchfile extends CommonCLIOptionMainProcessor {

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("delsynchfile", "delsynchfile",
				"delete synch file");
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option)
			throws CLIException {
		ClaptzLicenseTools.cliStartAutomation(processor);
		String value = option.getValue();
		if ((value == null) || (value.length() == 0)) {
			processor.setResultCode(1);
			throw new CLIException("missing argument");
		}
		try {
			SynchTools.delSynchFile(new File(value));
		} catch (IOException e) {
			// The code is set before throwing because the console's processSynch only substitutes
			// -2 when the code is still 0, so this value is kept.
			processor.setResultCode(-2);
			throw new CLIException("io exception (" + e.getMessage() + ")");
		}
	}
}

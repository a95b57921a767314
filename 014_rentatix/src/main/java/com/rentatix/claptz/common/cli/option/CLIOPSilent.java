/*
 * Maps the silent option onto the Toolkit's silent flag. The static checkOption methods parse the
 * value, one of them straight from a parsed command line: an absent option yields the caller's
 * default, a bare option or on/true yields true, and any other value, even "yes", yields false.
 */
package com.rentatix.claptz.common.cli.option;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLICommandline;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.ui.Toolkit;

public class CLIOPSilent extends CommonCLIOptionMainProcessor {

	public static boolean checkOption(ICLICommandline commandLine,
			boolean devaultValue) {
		ICLIOption option = commandLine.getOption("silent");
		// The lookup uses the literal name "silent", which has to match the name in the descriptor
		// below.
		if (option == null) {
			return devaultValue;
		}
		return checkOption(option);
	}

	public static boolean checkOption(ICLIOption option) {
		String value = option.getValue();
		if ((value == null) || (value.length() == 0)
				|| value.equalsIgnoreCase("on") || value.equalsIgnoreCase("true")) {
			return true;
		}
		if (value.equalsIgnoreCase("off") || value.equalsIgnoreCase("false")) {
			return false;
		}
		return false;
	}

	@Override
	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("silent", "silent",
				"run application in silent mode");
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option) {
		ClaptzLicenseTools.cliStartAutomation(processor);
		Toolkit.get().setSilent(checkOption(option));
	}

}

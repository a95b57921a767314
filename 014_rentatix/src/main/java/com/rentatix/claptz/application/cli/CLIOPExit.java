/*
 * Handles the "e"/"exit" command-line option: it starts automation through the license tools and
 * then schedules the application's shutdown on the UI toolkit thread.
 */
package com.rentatix.claptz.application.cli;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;

import de.obvara.app.application.Application;
import de.obvara.app.application.IApplication;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CommonCLIOptionMainProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.ui.Toolkit;

import java.util.HashSet;

public class CLIOPExit extends CommonCLIOptionMainProcessor {

	public CLIOptionDescriptor getOptionDescriptor() {
		return new CLIOptionDescriptor("e", "exit", "exit application");
	}

	public void processOption(ICLIProcessor processor, final ICLIOption option) {
		ClaptzLicenseTools.cliStartAutomation(processor);
		Toolkit.get().invokeLater(new Runnable() {

			public void run() {
				IApplication app = Application.get();
				if (app instanceof IStartStop) {
					String value = option.getValue();
					// The value "request" makes stopping depend on stopRequested returning true;
					// with any other value stopRequested is still called, but stop always follows.
					if (!((IStartStop) app).stopRequested(new HashSet()) && "request".equals(value)) {
						return;
					}
					((IStartStop) app).stop();
				}
			}
		});
	}
}

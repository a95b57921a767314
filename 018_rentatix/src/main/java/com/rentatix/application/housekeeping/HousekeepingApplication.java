/*
 * Housekeeping application: it uses the "housekeeping" preferences, a window without visual
 * content, and a command line limited to a fixed set of options. run checks every option name
 * against that set and hands the command line to the common processing only when all names are
 * accepted.
 */
package com.rentatix.application.housekeeping;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.application.common.CommonApplicationWindow;
import com.rentatix.claptz.common.ui.headless.HeadlessToolkit;

import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.cli.ICLICommandline;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.reporter.Reporter;

@BeanComponent(role = "application")
public final class HousekeepingApplication extends CommonApplication {

	public HousekeepingApplication() {
		super();
		setPreferencesName("housekeeping");
	}

	protected CommonApplicationWindow basicCreateApplicationWindow() {
		return new HousekeepingApplicationWindow(this);
	}

	protected void basicStarted() {
		super.basicStarted();
		ensureApplicationWindow();
	}

	protected void install() {
		super.install();
		new HeadlessToolkit();
	}

	protected int processCommandline(ICLICommandline commandline) {
		// process options:
		ICLIOption[] options = commandline.getOptions();
		for (int i = 0; i < options.length; i++) {
			ICLIOption option = options[i];
			// The long name is preferred; the short name is used when the option has no long name.
			String optionName = option.getLongName();
			if (optionName == null) {
				optionName = option.getShortName();
			}
			// Options listed here are accepted and left to super.processCommandline. The first
			// unknown option reports an error and returns -1 before any option is processed.
			switch (optionName) {
			case "reg":
			case "register":
			case "unreg":
			case "unregister":
			case "e":
			case "exit":
			case "launch":
			case "config":
			case "itstrict":
				break;
			default:
				Reporter.get().reportError(
						"Housekeeping application commandline error",
						"illegal housekeeping option '" + optionName + "'",
						null, 0);
				return -1;
			}
		}
		return super.processCommandline(commandline);

	}

	@Override
	protected int run(ICLICommandline commandline) {
		return processCommandline(commandline);
	}

}

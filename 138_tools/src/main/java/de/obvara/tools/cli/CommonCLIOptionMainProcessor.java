package de.obvara.tools.cli;

/**
 * Base of main option processors. The options that follow a main option on
 * the command line up to the next main option modify it: the main option is
 * initialized first, then the following options are processed, then the main
 * option itself.
 */
public abstract class CommonCLIOptionMainProcessor extends
		CommonCLIOptionProcessor {

	protected CommonCLIOptionMainProcessor() {
		super();
	}

	@Override
	public boolean isMainOption() {
		// Makes CLIProcessor defer processOption until the options that follow, up to the next
		// main option, are processed.
		return true;
	}
}

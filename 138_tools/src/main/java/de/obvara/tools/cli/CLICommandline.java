package de.obvara.tools.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard {@link ICLICommandline}, and access to the command line the
 * program was started with.
 */
public class CLICommandline implements ICLICommandline {

	/**
	 * Guarded by the class lock of get and set.
	 */
	private static ICLICommandline current;

	/**
	 * Parse <code>args</code>.
	 */
	public static ICLICommandline createCommandLine(String[] args) {
		return new CLICommandlineParser().parse(args);
	}

	/**
	 * The command line the program was started with.
	 * 
	 * @return the command line or <code>null</code> if none was set
	 */
	public static synchronized ICLICommandline get() {
		return current;
	}

	/**
	 * Set the command line the program was started with.
	 */
	public static synchronized void set(ICLICommandline commandline) {
		current = commandline;
	}

	private final String[] args;

	private final List<ICLIOption> options = new ArrayList<>();

	private boolean processed;

	public CLICommandline(String[] args) {
		super();
		// Copied in and out, so changes to the caller's array do not reach the command line; null
		// gives no arguments.
		this.args = args == null ? new String[0] : args.clone();
	}

	public void addOption(ICLIOption option) {
		options.add(option);
	}

	@Override
	public String[] getArgs() {
		return args.clone();
	}

	@Override
	public ICLIOption getOption(String name) {
		// First an option given under exactly this name.
		for (ICLIOption option : options) {
			if (CLIProcessor.matches(option, name)) {
				return option;
			}
		}
		// Then a name of a registered descriptor also finds an option that CLIProcessor matches
		// with that descriptor.
		for (ICLIOptionDescriptor descriptor : CLIOptionDescriptorRegistry
				.get().getOptionDescriptors()) {
			if (name.equals(descriptor.getShortName())
					|| name.equals(descriptor.getLongName())) {
				for (ICLIOption option : options) {
					if (CLIProcessor.matches(option, descriptor)) {
						return option;
					}
				}
			}
		}
		return null;
	}

	@Override
	public ICLIOption[] getOptions() {
		return options.toArray(new ICLIOption[options.size()]);
	}

	@Override
	public boolean isProcessed() {
		return processed;
	}

	@Override
	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	@Override
	public String toString() {
		// Arguments joined by single spaces; ones containing spaces cannot be told apart.
		return String.join(" ", args); //$NON-NLS-1$
	}
}

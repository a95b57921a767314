package de.obvara.tools.cli;

/**
 * Parses command line arguments: "-name" or "--name" starts an option (with
 * "--name=value" giving a value at once), the arguments that follow up to the
 * next option are its values. Plain arguments before the first option are
 * given to the option processor that accepts them (see
 * {@link ICLIArgProcessor}); without one they are dropped.
 */
public class CLICommandlineParser {

	public CLICommandlineParser() {
		super();
	}

	protected CLIOption createArgumentOption(String argument) {
		for (ICLIOptionDescriptor descriptor : CLIOptionDescriptorRegistry
				.get().getOptionDescriptors()) {
			// The first registered descriptor that accepts the argument takes it, under that
			// descriptor's names.
			if (descriptor instanceof ICLIArgProcessor
					&& ((ICLIArgProcessor) descriptor)
							.canProcessArgument(argument)) {
				CLIOption option = new CLIOption(descriptor.getShortName(),
						descriptor.getLongName());
				option.addValue(argument);
				return option;
			}
		}
		return null;
	}

	protected boolean isOption(String arg) {
		// A lone "-" is a plain argument; "-5" starts an option.
		return arg.length() > 1 && arg.charAt(0) == '-';
	}

	/**
	 * Parse <code>args</code>.
	 */
	public ICLICommandline parse(String[] args) {
		CLICommandline result = new CLICommandline(args);
		// Null arguments give an empty command line.
		if (args == null) {
			return result;
		}
		CLIOption current = null;
		for (String arg : args) {
			// Null entries are skipped.
			if (arg == null) {
				continue;
			}
			if (isOption(arg)) {
				String name;
				boolean isLong = arg.startsWith("--"); //$NON-NLS-1$
				name = isLong ? arg.substring(2) : arg.substring(1);
				String value = null;
				// Only long options split at '=': "--out=a.txt" gives option "out" with value
				// "a.txt", while "-o=a" is the short option "o=a".
				int eq = isLong ? name.indexOf('=') : -1;
				if (eq >= 0) {
					value = name.substring(eq + 1);
					name = name.substring(0, eq);
				}
				current = isLong ? new CLIOption(null, name) : new CLIOption(
						name, null);
				if (value != null) {
					current.addValue(value);
				}
				result.addOption(current);
			} else if (current != null) {
				// Once an option is open, every later plain argument is its value.
				current.addValue(arg);
			} else {
				// Plain arguments before any option.
				CLIOption option = createArgumentOption(arg);
				if (option != null) {
					result.addOption(option);
				}
			}
		}
		return result;
	}
}

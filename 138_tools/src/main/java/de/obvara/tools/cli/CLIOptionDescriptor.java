package de.obvara.tools.cli;

/**
 * The standard {@link ICLIOptionDescriptor}.
 */
public class CLIOptionDescriptor implements ICLIOptionDescriptor {

	private final String description;

	private final String longName;

	private final String shortName;

	public CLIOptionDescriptor(String shortName, String longName,
			String description) {
		super();
		this.shortName = shortName;
		this.longName = longName;
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getLongName() {
		return longName;
	}

	@Override
	public String getShortName() {
		return shortName;
	}

	@Override
	public String toString() {
		// For example "-o, --out", or just "-o" without a long name.
		return "-" + shortName + (longName == null ? "" : ", --" + longName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}

package de.obvara.tools.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard {@link ICLIOption}, made by the {@link CLICommandlineParser}.
 */
public class CLIOption implements ICLIOption {

	private final String longName;

	private boolean processed;

	private final String shortName;

	private final List<String> values = new ArrayList<>();

	/**
	 * An option given as "-shortName" or as "--longName".
	 */
	public CLIOption(String shortName, String longName) {
		super();
		this.shortName = shortName;
		this.longName = longName;
	}

	public void addValue(String value) {
		values.add(value);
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
	public String getValue() {
		return getValue(0);
	}

	@Override
	public String getValue(int index) {
		return getValue(index, null);
	}

	@Override
	public String getValue(int index, String def) {
		// Out of range, negative included, gives def instead of an exception.
		if (index < 0 || index >= values.size()) {
			return def;
		}
		return values.get(index);
	}

	@Override
	public String[] getValues() {
		return values.toArray(new String[values.size()]);
	}

	/**
	 * <code>true</code> if this option has the (short or long) name
	 * <code>name</code>.
	 */
	public boolean hasName(String name) {
		// Null matches nothing, even an option whose names are null.
		return name != null
				&& (name.equals(shortName) || name.equals(longName));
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
		StringBuilder result = new StringBuilder();
		// The long name is preferred: "--out a b" for long name "out" and values "a" and "b".
		result.append(longName != null ? "--" + longName : "-" + shortName); //$NON-NLS-1$ //$NON-NLS-2$
		for (String value : values) {
			result.append(' ').append(value);
		}
		return result.toString();
	}
}

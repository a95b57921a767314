package de.obvara.tools.cli;

/**
 * An option of a command line with its values ("-name value1 value2").
 */
public interface ICLIOption {

	/**
	 * The long name, if the option was given with it ("--name").
	 */
	public String getLongName();

	/**
	 * The short name, if the option was given with it ("-n").
	 */
	public String getShortName();

	/**
	 * The first value, <code>null</code> if there is none.
	 */
	public String getValue();

	/**
	 * The value at <code>index</code>, <code>null</code> if there is none.
	 */
	public String getValue(int index);

	/**
	 * The value at <code>index</code>, <code>def</code> if there is none.
	 */
	public String getValue(int index, String def);

	/**
	 * All values.
	 */
	public String[] getValues();

	/**
	 * <code>true</code> if the option was handled and must not be processed
	 * again.
	 */
	public boolean isProcessed();

	/**
	 * CLIProcessor sets this once it has handled the option, whether or not it failed; later
	 * passes skip processed options.
	 */
	public void setProcessed(boolean processed);
}

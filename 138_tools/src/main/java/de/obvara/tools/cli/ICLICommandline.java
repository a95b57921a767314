package de.obvara.tools.cli;

/**
 * A parsed command line: its options in order.
 */
public interface ICLICommandline {

	/**
	 * The arguments the command line was parsed from.
	 */
	public String[] getArgs();

	/**
	 * The first option with the (short or long) name <code>name</code>.
	 * 
	 * @return the option or <code>null</code>
	 */
	public ICLIOption getOption(String name);

	/**
	 * All options in order.
	 */
	public ICLIOption[] getOptions();

	/**
	 * <code>true</code> once the command line was processed.
	 */
	public boolean isProcessed();

	/**
	 * CLIProcessor.processCommandline sets this when it is done, even after a failure.
	 */
	public void setProcessed(boolean processed);
}

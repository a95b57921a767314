package de.obvara.tools.cli;

/**
 * An option processor that also takes the plain arguments (not introduced by
 * an option) of a command line, for example file names.
 */
public interface ICLIArgProcessor {

	/**
	 * <code>true</code> if <code>argument</code> is handled as a value of
	 * this option.
	 */
	public boolean canProcessArgument(String argument);
}

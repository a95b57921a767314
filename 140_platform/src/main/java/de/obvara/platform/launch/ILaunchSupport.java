package de.obvara.platform.launch;

/**
 * The side of the program a launcher talks to: a new launch of the program (for instance a second
 * start while it runs) is handed to the running program as a relaunch.
 */
public interface ILaunchSupport {

	/**
	 * Run the program again with the command line <code>args</code>.
	 * 
	 * @return the return code of the launch
	 */
	public int relaunch(String[] args);

}

package de.obvara.platform.launch;

/**
 * The launcher that started the program (see {@link LauncherFactory}).
 */
public interface ILauncher {

	/**
	 * Close the splash screen shown while the program starts, if there is one.
	 */
	public void hideSplash();

	/**
	 * Hand a new launch with the command line <code>args</code> to the program.
	 * 
	 * @return the return code of the launch
	 */
	public int relaunch(String[] args);

}

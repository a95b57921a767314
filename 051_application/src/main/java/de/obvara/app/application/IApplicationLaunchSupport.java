package de.obvara.app.application;

import de.obvara.tools.cli.ICLICommandline;

/**
 * An optional interface declaration for IApplications that can be launched
 * multiple times. This is only possible for applications that allow to switch
 * IApplication context (e.g. change the file resource to show).
 * 
 * @see ApplicationLauncher
 * 
 */
public interface IApplicationLaunchSupport {

	/**
	 * Called after the commandline has been changed at runtime. Typically this
	 * should initiate a restart.
	 * 
	 * @param commandLine
	 *            The new commandline
	 * 
	 * @return Returncode
	 */
	public int relaunch(final ICLICommandline commandLine);
}

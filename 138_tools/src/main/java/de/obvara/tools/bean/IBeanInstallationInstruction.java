package de.obvara.tools.bean;

/**
 * An installation step run when the bean container is set up (for instance registering a
 * security provider).
 */
public interface IBeanInstallationInstruction {

	/**
	 * Carries out the step while the bean container is set up.
	 */
	public void install();

}

package de.obvara.security.tl.impl;

/**
 * Common view over the typed extension wrappers that exposes only the criticality flag.
 */
public interface IExtension {
	/**
	 * Return <code>true</code> if the processing of the extension is mandatory
	 * (and would cause the processing of a TSP service to fail for systems not
	 * supporting the extension).
	 * 
	 * @return
	 */
	public boolean isCritical();
}

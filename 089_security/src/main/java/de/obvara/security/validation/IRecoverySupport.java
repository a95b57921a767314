package de.obvara.security.validation;

/**
 * Optional capability for objects that can report whether recovery is possible.
 */
public interface IRecoverySupport {

	/**
	 * 
	 * 
	 * @return <code>true</code>, if recovery is supported.
	 */
	public boolean isRecoverable();

}

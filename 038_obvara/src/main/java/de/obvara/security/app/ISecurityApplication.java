package de.obvara.security.app;

/**
 * An application that performs security operations with the keys of a device, counting its uses
 * since the last authentication.
 */
public interface ISecurityApplication extends IApplication {

	/**
	 * @return The number of uses since the last authentication.
	 */
	public int getUseCount();

	/**
	 * @return The milliseconds passed since the last authentication.
	 */
	public long getUseTime();

	/**
	 * @return true while this application may still be used.
	 */
	public boolean isValid();

}

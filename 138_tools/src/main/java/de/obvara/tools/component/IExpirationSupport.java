package de.obvara.tools.component;

/**
 * An object that expires, for instance after a time without use.
 */
public interface IExpirationSupport {

	/**
	 * <code>true</code> if this object has expired.
	 */
	public boolean isExpired();

	/**
	 * Mark this object as used.
	 */
	public void touch();

}

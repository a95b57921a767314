package de.obvara.security.app;

/**
 * An application whose authentication is valid for a limited number of uses or a limited time.
 * Values of zero or below mean no limit.
 */
public interface IRestrictedApplication {

	/**
	 * @return The number of uses allowed per authentication.
	 */
	public int getRestrictionCount();

	/**
	 * @return The milliseconds an authentication stays valid.
	 */
	public long getRestrictionTime();

	/**
	 * Zero or a negative value lifts the count limit.
	 */
	public void setRestrictionCount(int restrictionCount);

	/**
	 * Milliseconds; zero or a negative value lifts the time limit.
	 */
	public void setRestrictionTime(long restrictionTime);

}

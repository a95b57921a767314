package de.obvara.scripting.security;

/**
 * Constants naming activities that are passed to permission checks.
 */
public interface CommonActivities {
	/**
	 * Identifier of the activity when executing code
	 * 
	 */
	public static final String ACTIVITY_EXECUTE = "execute";

}

package de.obvara.security.signature.policy;

/**
 * Implement an implied policy.
 *
 */
public class ImpliedPolicy implements IImpliedPolicy {

	/**
	 * The class holds no state, so this one shared instance can be used everywhere.
	 */
	public static final ImpliedPolicy INSTANCE = new ImpliedPolicy();

}

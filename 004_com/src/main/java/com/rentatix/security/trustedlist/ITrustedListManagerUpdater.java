/*
 * Declares only ARG_MANAGER, the argument key "manager"; no methods.
 */
package com.rentatix.security.trustedlist;

public interface ITrustedListManagerUpdater {
	public static final String ARG_MANAGER = "manager";
}

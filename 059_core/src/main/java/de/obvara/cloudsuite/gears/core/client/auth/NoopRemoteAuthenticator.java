/*
 * Authenticator that leaves requests unchanged, shared through one static instance.
 */
package de.obvara.cloudsuite.gears.core.client.auth;

public class NoopRemoteAuthenticator extends CommonAuthenticator {
	public static final NoopRemoteAuthenticator INSTANCE = new NoopRemoteAuthenticator();
}

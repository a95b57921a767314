package de.obvara.security.device.csc.auth;

/**
 * Supplies the optional "account_token" that an {@link OAuth2AuthorizationManager} passes to the
 * authorization server to identify the user account.
 */
@FunctionalInterface
public interface AccountTokenSupplier {

	/**
	 * The account token, or {@code null} to send none.
	 *
	 * @return The account token or {@code null}
	 */
	String getAccountToken();

}

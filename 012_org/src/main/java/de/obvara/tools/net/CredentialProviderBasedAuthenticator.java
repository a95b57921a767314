/*
 * Supplies the JDK's `Authenticator` callbacks with credentials from the globally configured
 * `CredentialProvider`, and constructing an instance makes it the JVM-wide default. For each
 * request it builds an HTTP scope from the canonical host, port, prompt and upper-cased scheme. It
 * keeps its own record of what it returned per scope. When the same scope is asked for again, it
 * first evicts that scope from the provider, if the provider is a store, and only then queries it.
 */
package de.obvara.tools.net;

import de.obvara.tools.authenticate.BasicCredentialProvider;
import de.obvara.tools.authenticate.CredentialProvider;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.ICredentialStore;
import de.obvara.tools.authenticate.NTCredential;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.http.authenticate.HttpCredentialScope;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.UnknownHostException;

/**
 * A wrapper for {@link Authenticator} that integrates with the configured
 * {@link CredentialProvider}.
 */
public class CredentialProviderBasedAuthenticator extends Authenticator {

	/**
	 * Last credential handed out per scope; a non-null entry here is what triggers eviction from
	 * the store on the next request for that scope.
	 */
	private BasicCredentialProvider requested = new BasicCredentialProvider();

	/**
	 * Create a {@link CredentialProviderBasedAuthenticator} and register it as
	 * default.
	 */
	public CredentialProviderBasedAuthenticator() {
		super();
		// Merely creating an instance replaces whatever default authenticator was set before.
		Authenticator.setDefault(this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		String requestingHostName;
		try {
			requestingHostName = InetAddress.getByName(getRequestingHost()).getCanonicalHostName();
		} catch (UnknownHostException e) {
			// Falls back to the raw requesting host when name resolution fails.
			requestingHostName = getRequestingHost();
		}
		// A null scheme stays null, and anything else is upper-cased, e.g. "ntlm" becomes "NTLM".
		String scheme = getRequestingScheme() == null ? null : getRequestingScheme().toUpperCase();
		HttpCredentialScope scope = new HttpCredentialScope(requestingHostName,
				getRequestingPort(), getRequestingPrompt(), scheme);
		ICredential requestedCredential = requested.getCredential(scope);
		ICredentialProvider credentialProvider = CredentialProvider.get();
		if ((requestedCredential != null) && (credentialProvider instanceof ICredentialStore)) {
			((ICredentialStore) credentialProvider).removeCredential(scope);
		}
		ICredential credential = credentialProvider.getCredential(scope);
		requested.setCredential(scope, credential);
		if (credential instanceof UserPasswordCredential) {
			UserPasswordCredential cred = (UserPasswordCredential) credential;
			String user = cred.getUser();
			// Outside NTLM the domain is folded into the user name, e.g. domain "CORP" and user
			// "alice" give "CORP/alice"; under NTLM the bare user is passed.
			if ((cred instanceof NTCredential) && (!"NTLM".equalsIgnoreCase(getRequestingScheme()))) {
				user = ((NTCredential) cred).getDomain() + "/" + user;
			}
			Secret passwordSecret = cred.getPassword();
			// A missing password secret is replaced by an empty char array.
			return new PasswordAuthentication(user, CryptoTools.getCharsNotNull(passwordSecret, new char[0]));
		}
		// Reached when the provider gave nothing or a non user/password credential; null tells the
		// JDK no credentials are available.
		return null;
	}

}

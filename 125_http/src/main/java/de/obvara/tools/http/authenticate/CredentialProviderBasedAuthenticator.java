/*
 * Supplies credentials to the JDK's built-in HTTP authentication by turning each challenge into an
 * HttpCredentialScope and querying the globally registered credential provider. Creating an
 * instance installs it as the process-wide default Authenticator. A local BasicCredentialProvider
 * remembers which credential was last handed out for each scope. When the same scope is challenged
 * again and a credential was already given, a provider that is also a store has that entry removed
 * before it is queried, so the repeated challenge triggers a new lookup.
 */
package de.obvara.tools.http.authenticate;

import de.obvara.aaa.authenticate.api.CredentialProvider;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.api.ICredentialProvider;
import de.obvara.aaa.authenticate.api.ICredentialStore;
import de.obvara.aaa.authenticate.impl.BasicCredentialProvider;
import de.obvara.aaa.authenticate.impl.NTCredential;
import de.obvara.aaa.authenticate.impl.UserPasswordCredential;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.UnknownHostException;

/**
 * An Authenticator for the standard http client, that retrieves it's credentials from the authenticate framework.
 * To activate, simply create an instance
 * 
 * <pre>
 * new CredentialProviderBasedAuthenticator();
 * </pre>
 * 
 * at the client's startup.
 */
public class CredentialProviderBasedAuthenticator extends Authenticator {

	/**
	 * Per-scope memory of the credential last returned; a non-null entry for a scope marks it as
	 * already answered once.
	 */
	private BasicCredentialProvider requested;

	/**
	 * Register this as the default {@link Authenticator}.
	 */
	public CredentialProviderBasedAuthenticator() {
		super();
		requested = new BasicCredentialProvider();
		// Replaces any previously installed default Authenticator for the whole JVM.
		Authenticator.setDefault(this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		String host = null;
		try {
			// Resolves to the canonical name so that an alias and the canonical name map to the
			// same scope. If resolution fails, the raw requesting host is used instead.
			host = InetAddress.getByName(getRequestingHost())
					.getCanonicalHostName();
		} catch (UnknownHostException e) {
			host = getRequestingHost();
		}
		String scheme = getRequestingScheme() == null ? null
				: getRequestingScheme().toUpperCase();
		HttpCredentialScope scope = new HttpCredentialScope(host,
				getRequestingPort(), getRequestingPrompt(), scheme);
		ICredential credential = requested.getCredential(scope);
		ICredentialProvider provider = CredentialProvider.get();
		// A second request for a scope that already got a credential means the earlier one was not
		// enough. Removing it from the store makes the following getCredential produce a new one.
		if ((credential != null) && (provider instanceof ICredentialStore)) {
			((ICredentialStore) provider).removeCredential(scope);
		}
		credential = provider.getCredential(scope);
		// Records the result even when it is null, which overwrites any earlier entry for this
		// scope.
		requested.setCredential(scope, credential);
		// Only user/password credentials map onto PasswordAuthentication. A null result or any
		// other type returns null, which tells the JDK that no credentials are available.
		if (!(credential instanceof UserPasswordCredential userPwCredential)) {
			return null;
		}
		String user = userPwCredential.getUser();
		// For NT credentials sent under any scheme other than NTLM, the domain is folded into the
		// user name. For example, domain "CORP" and user "bob" become "CORP/bob".
		if ((userPwCredential instanceof NTCredential)
				&& !"NTLM".equalsIgnoreCase(getRequestingScheme())) {
			user = ((NTCredential) userPwCredential).getDomain() + "/" + user;
		}
		Secret password = userPwCredential.getPassword();
		// Passes an empty char array as the fallback for the password secret.
		return new PasswordAuthentication(user,
				CryptoTools.getCharsNotNull(password, new char[0]));
	}
}

/*
 * Adapts the HttpClient CredentialsProvider interface to an ICredentialProvider. getCredentials
 * canonicalises the requested host and builds an HttpCredentialScope from host, port, realm and
 * scheme. It asks the provider for a credential and maps the answer onto HttpClient credential
 * types. Only lookups are supported, because clear and setCredentials throw
 * UnsupportedOperationException.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.aaa.authenticate.api.CredentialProvider;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.api.ICredentialProvider;
import de.obvara.aaa.authenticate.impl.NTCredential;
import de.obvara.aaa.authenticate.impl.UserPasswordCredential;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.http.authenticate.HttpCredentialScope;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connect the {@link org.apache.http.client.CredentialsProvider} infrastructure to
 * obvara credentials.
 */
public class CredentialCredentialsProvider implements CredentialsProvider {
	private static final Logger Log = LoggerFactory.getLogger(CredentialCredentialsProvider.class);

	/**
	 * May be null, in which case getCredentialProvider supplies the provider on each call.
	 */
	private final ICredentialProvider credentialProvider;

	/**
	 * Leaves the provider choice to getCredentialProvider, which falls back to
	 * CredentialProvider.get().
	 */
	public CredentialCredentialsProvider() {
		this(null);
	}

	public CredentialCredentialsProvider(ICredentialProvider credentialProvider) {
		super();
		this.credentialProvider = credentialProvider;
	}

	@Override
	public void clear() {
		// this is only needed for credential caches. we should clear all
		// states and compel users to cache credentials in the standard way
		// (BasicAuthCache)
		throw new UnsupportedOperationException();
	}

	/**
	 * Resolved on every call rather than cached, so a null field always uses whatever
	 * CredentialProvider.get() returns at that moment.
	 */
	public ICredentialProvider getCredentialProvider() {
		if (credentialProvider == null) {
			return CredentialProvider.get();
		}
		return credentialProvider;
	}

	@Override
	public Credentials getCredentials(AuthScope authscope) {
		String host = authscope.getHost();
		// Replaces the host with its canonical DNS name, so aliases of one host give the same
		// scope. If resolution fails, the name from the AuthScope is kept.
		// CredentialCleanupResponseInterceptor builds its scope the same way, so a credential it
		// removes is the one found here.
		try {
			host = InetAddress.getByName(host).getCanonicalHostName();
		} catch (UnknownHostException uhex) {
			// leave host as is
		}
		String scheme = authscope.getScheme();
		HttpCredentialScope scope = new HttpCredentialScope(host, authscope.getPort(), authscope.getRealm(), scheme);
		ICredential credential = getCredentialProvider().getCredential(scope);
		return mapCredential(credential, scheme);
	}

	/**
	 * Returns null for a null credential, and also for any type other than UserPasswordCredential
	 * after logging an error. For example, a plain UserPasswordCredential with scheme "ntlm"
	 * becomes NTCredentials(user, password, "", "").
	 */
	protected Credentials mapCredential(ICredential credential, String scheme) {
		if (credential == null) {
			return null;
		}
		if (credential instanceof UserPasswordCredential) {
			UserPasswordCredential userPwCredential = (UserPasswordCredential) credential;
			String user = userPwCredential.getUser();
			String password = null;
			try {
				// If CryptoTools.getString throws GeneralSecurityException, the credential is
				// still mapped, but with a null password.
				password = CryptoTools.getString(userPwCredential.getPassword());
			} catch (GeneralSecurityException e) {
				password = null;
			}
			// The workstation passed to NTCredentials is always empty.
			String host = "";
			String domain;
			boolean nt;
			if (credential instanceof NTCredential) {
				nt = true;
				NTCredential ntCredential = (NTCredential) credential;
				domain = ntCredential.getDomain();
			} else {
				// Without a domain-bearing credential, NTLM is chosen by scheme name, ignoring
				// case, and the domain is empty.
				nt = "NTLM".equalsIgnoreCase(scheme);
				domain = "";
			}
			if (nt) {
				return new NTCredentials(user, password, host, domain);
			}
			return new UsernamePasswordCredentials(user, password);
		}
		Log.error("unsupported credential '" + credential.getClass() + "'");
		return null;
	}

	@Override
	public void setCredentials(AuthScope authscope, Credentials credentials) {
		// this is only needed for credential caches. we should clear all
		// states and compel users to cache credentials in the standard way
		// (BasicAuthCache)
		throw new UnsupportedOperationException();
	}

}

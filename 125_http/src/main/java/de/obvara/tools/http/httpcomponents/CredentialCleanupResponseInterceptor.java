package de.obvara.tools.http.httpcomponents;

import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.api.ICredentialProvider;
import de.obvara.aaa.authenticate.api.ICredentialStore;
import de.obvara.tools.http.authenticate.HttpCredentialScope;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthState;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * proxy authentication handling.
 * <p>
 * After a successful proxy authentication attempt the proxy credential is kept in a
 * cache (together with the authentstate) for all subsequent requests.
 * <p>
 * As this is only needed for a proxy that does the authentication on a connection base (and to
 * lessen the number of credential requests), we remove the credential, if the proxy does not
 * expect authentication any more.
 * <p>
 * Not sure, but it looks as if the target authentication contained the same kind of problem. 
 */

public class CredentialCleanupResponseInterceptor implements HttpResponseInterceptor {
	private static final Logger Log = LoggerFactory.getLogger(CredentialCleanupResponseInterceptor.class);

	@Override
	public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
		// Only acts when the client uses a CredentialCredentialsProvider; any other provider is
		// left untouched.
		CredentialsProvider candidate = (CredentialsProvider) context.getAttribute(HttpClientContext.CREDS_PROVIDER);
		if (!(candidate instanceof CredentialCredentialsProvider)) {
			return;
		}
		CredentialCredentialsProvider credentialsProvider = (CredentialCredentialsProvider) candidate;
		ICredentialProvider wrapped = credentialsProvider.getCredentialProvider();
		String stateAttr;
		String hostAttr;
		int statusCode = response.getStatusLine().getStatusCode();
		// A 401 selects the target auth state and host, a 407 the proxy ones. Every other status
		// needs no cleanup.
		switch (statusCode) {
		case HttpStatus.SC_UNAUTHORIZED:
			stateAttr = HttpClientContext.TARGET_AUTH_STATE;
			hostAttr = HttpCoreContext.HTTP_TARGET_HOST;
			break;
		case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
			stateAttr = HttpClientContext.PROXY_AUTH_STATE;
			hostAttr = "http.proxy_host";
			break;
		default:
			return;
		}
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("Authentication requested. " //$NON-NLS-1$
					+ "stateAttr:'" + stateAttr + "', hostAttr:'" + hostAttr + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// For these statuses the auth state attribute is expected to be present in the context.
		AuthState authState = (AuthState) context.getAttribute(stateAttr);
		AuthScheme authScheme = authState.getAuthScheme();
		if (authScheme == null) {
			// no authentication scheme, nothing to clean up
		} else if (authScheme.isComplete()) {
			// we are authenticated, but still unauthorized or proxy authentication requested. 
			// remove the cached credentials
			HttpHost httpHost = (HttpHost) context.getAttribute(hostAttr);
			String host;
			try {
				// The host is canonicalized the same way getCredentials does it, so the scope
				// matches the one the credential was fetched with. If resolution fails, the raw
				// host name is used.
				host = InetAddress.getByName(httpHost.getHostName()).getCanonicalHostName();
			} catch (UnknownHostException uhex) {
				host = httpHost.getHostName();
			}
			HttpCredentialScope credentialScope = new HttpCredentialScope(host, httpHost.getPort(),
					authScheme.getRealm(), authScheme.getSchemeName());
			if (Log.isEnabledForLevel(Level.TRACE)) {
				Log.trace("Request authentication for " + credentialScope); //$NON-NLS-1$
			}
			// Only a store can drop the cached credential; other providers keep theirs.
			if (wrapped instanceof ICredentialStore) {
				((ICredentialStore) wrapped).removeCredential(credentialScope);
			}
			// If a credential is still available for the scope, the auth state is reset. The
			// client then authenticates again instead of treating the scheme as complete.
			ICredential credential = wrapped.getCredential(credentialScope);
			if (credential != null) {
				authState.reset();
			}
		} else {
			// authentication in progress. don't touch cached credentials
		}
	}

}

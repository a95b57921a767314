/*
 * Both hooks install a new CredentialCredentialsProvider bound to CredentialProvider.get(). One
 * hook targets StandardHttpClientBuilder and the other targets HttpClientBuilder. isSupported
 * always returns true, so OSDependentConfigurationOutlet can fall back on this class.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.aaa.authenticate.api.CredentialProvider;

import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Default configuration, connecting the HTTP client infrastructure to the
 * shared credential provider.
 */
public class SharedConfiguration implements IOSDependentConfiguration {

	@Override
	public void configureClientBuilder(final StandardHttpClientBuilder clientBuilder) {
		// The provider is fetched once, here, and then fixed, unlike the no-argument constructor,
		// which looks it up on every call.
		CredentialCredentialsProvider shared = new CredentialCredentialsProvider(
				CredentialProvider.get());
		clientBuilder.setCredentialsProvider(shared);
	}

	@Override
	public void configureHttpClient(HttpClientBuilder clientBuilder) {
		clientBuilder.setDefaultCredentialsProvider(
				new CredentialCredentialsProvider(CredentialProvider.get()));
	}

	@Override
	public boolean isSupported() {
		return true;
	}

}

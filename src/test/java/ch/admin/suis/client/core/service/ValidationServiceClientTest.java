package ch.admin.suis.client.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.obvara.aaa.authenticate.impl.UserPasswordCredential;


import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Creates the deprecated client from a {@link ServiceConfig}; the builder implementation is
 * named by the system property, as a deployment does.
 */
class ValidationServiceClientTest {

	/**
	 * The property is named after the builder class; its value names the builder implementation to
	 * create.
	 */
	private static final String PROPERTY = "ch.admin.suis.client.core.service.ValidationServiceClientBuilder";

	/**
	 * Remembers what the configuration handed over.
	 */
	public static class RecordingBuilder extends ValidationServiceClientBuilder {

		/**
		 * The test has no handle on the builder the client creates, so the constructor leaves it
		 * here for the test to read.
		 */
		static RecordingBuilder last;

		UserPasswordCredential credential;

		UserPasswordCredential proxyCredential;

		String serviceUrl;

		public RecordingBuilder() {
			last = this;
		}

		@Override
		public IValidationServiceClient build() {
			// No client is built; the test only checks what the configuration handed to the
			// builder.
			return null;
		}

		@Override
		public ValidationServiceClientBuilder credential(UserPasswordCredential value) {
			this.credential = value;
			return this;
		}

		@Override
		public ValidationServiceClientBuilder proxyCredential(UserPasswordCredential value) {
			this.proxyCredential = value;
			return this;
		}

		@Override
		public ValidationServiceClientBuilder proxyHost(String host) {
			return this;
		}

		@Override
		public ValidationServiceClientBuilder proxyPort(int port) {
			return this;
		}

		@Override
		public ValidationServiceClientBuilder serviceUrl(String value) {
			this.serviceUrl = value;
			return this;
		}

		@Override
		public ValidationServiceClientBuilder sslContext(SSLContext sslContext) {
			return this;
		}

		@Override
		public ValidationServiceClientBuilder wireLogging(boolean enabled) {
			return this;
		}
	}

	@AfterEach
	void clearProperty() {
		// Cleared after each test so that later tests in the same JVM do not get the recording
		// builder.
		System.clearProperty(PROPERTY);
	}

	@SuppressWarnings("deprecation")
	@Test
	void credentialIsPassedOnlyWithUserAndPassword() throws Exception {
		// Must be set before the client is constructed, since the builder is chosen then.
		System.setProperty(PROPERTY, RecordingBuilder.class.getName());
		ServiceConfig config = new ServiceConfig("http://localhost:8080/validate");
		config.setBasicAuthUser("alice");
		config.setBasicAuthPassword("secret");
		config.setProxyUser("proxy");
		new ValidationServiceClient(config);

		RecordingBuilder builder = RecordingBuilder.last;
		assertEquals("http://localhost:8080/validate", builder.serviceUrl);
		assertEquals("alice", builder.credential.getUser());
		assertEquals("secret", builder.credential.getPassword().getString());
		// a proxy user without a password is dropped
		assertNull(builder.proxyCredential);
	}

}

package de.obvara.tools.webhook.api;

import jakarta.ws.rs.client.Invocation;

/**
 * Implementations add credentials to an already prepared request builder; failures surface as
 * WebhookExecutionException.
 */
public interface IWebhookAuthenticator {

	/**
	 * Modify the invocation builder with additional authentication information.
	 *
	 * @param builder
	 *            the invocation builder
	 * @throws WebhookExecutionException
	 */
	void process(Invocation.Builder builder) throws WebhookExecutionException;

}

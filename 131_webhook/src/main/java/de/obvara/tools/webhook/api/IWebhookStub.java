package de.obvara.tools.webhook.api;

/**
 * A service stub for type safe access to the webhook implementation.
 */
public interface IWebhookStub {

	/**
	 * Execute the webhook with the given payload.
	 *
	 * <p>
	 * The payload must be suitable for conversion to json be the webhook
	 * implementation.
	 *
	 *
	 * @param payload
	 *            the payload instance.
	 * @return The return depends on the actual implementation of the webhook.
	 */
	Object execute(Object payload) throws WebhookException;

	/**
	 * The key under which the stub is registered; install skips stubs whose id is empty.
	 */
	String getId();
}

package de.obvara.tools.webhook.api;

/**
 * Thrown when a webhook is set up wrong (client, SSL context, method), as opposed to a failure of
 * the call itself.
 */
public class WebhookConfigurationException extends WebhookException {

	public WebhookConfigurationException(String message) {
		super(message);
	}

	/**
	 * The message becomes cause.toString(), as with Exception(Throwable).
	 */
	public WebhookConfigurationException(Throwable cause) {
		super(cause);
	}
}

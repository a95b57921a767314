/*
 * Signals a failure while running a webhook; each of the four constructors passes its message and
 * cause unchanged to WebhookException.
 */
package de.obvara.tools.webhook.api;

public class WebhookExecutionException extends WebhookException {
	public WebhookExecutionException() {
		super();
	}

	public WebhookExecutionException(String message) {
		super(message);
	}

	public WebhookExecutionException(String message, Throwable cause) {
		super(message, cause);
	}

	public WebhookExecutionException(Throwable cause) {
		super(cause);
	}
}

package de.obvara.tools.webhook.api;

/**
 * The common (checked) exception of webhook calls; its subclasses tell configuration failures
 * from failures at run time.
 */
public class WebhookException extends Exception {

	/**
	 * This exception is checked. Catching it also catches WebhookConfigurationException.
	 */
	public WebhookException() {
		super();
	}

	public WebhookException(String message) {
		super(message);
	}

	public WebhookException(String message, Throwable cause) {
		super(message, cause);
	}

	public WebhookException(Throwable cause) {
		super(cause);
	}
}

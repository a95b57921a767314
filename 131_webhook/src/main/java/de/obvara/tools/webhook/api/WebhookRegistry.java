package de.obvara.tools.webhook.api;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * A class for accessing the webhook registry (singleton).
 */
@SingletonProvider
public class WebhookRegistry {

	/**
	 * Delegates to the service locator, which supplies StandardWebhookRegistry unless configured
	 * otherwise.
	 */
	public static IWebhookRegistry get() {
		return ServiceLocator.get().get(IWebhookRegistry.class);
	}

	/**
	 * internal use only
	 */
	private WebhookRegistry() {
	}
}

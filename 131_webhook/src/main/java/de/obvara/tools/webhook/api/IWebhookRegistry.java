/*
 * Declares a registry that stores webhook stubs under their ids, naming StandardWebhookRegistry as
 * the implementation for the service locator.
 */
package de.obvara.tools.webhook.api;

import de.obvara.tools.servicelocator.ServiceImplementation;
import de.obvara.tools.webhook.impl.StandardWebhookRegistry;

/**
 * A registry for webhook stubs.
 */
@ServiceImplementation(StandardWebhookRegistry.class)
public interface IWebhookRegistry {

	public IWebhookStub lookupStub(String id);

	public void registerStub(IWebhookStub webhookStub);
}

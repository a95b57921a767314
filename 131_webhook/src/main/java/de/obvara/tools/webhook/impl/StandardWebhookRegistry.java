/*
 * Keeps stubs in a HashMap keyed by each stub's id, so a lookup with an unknown id returns null.
 */
package de.obvara.tools.webhook.impl;

import de.obvara.tools.webhook.api.IWebhookRegistry;
import de.obvara.tools.webhook.api.IWebhookStub;

import java.util.HashMap;
import java.util.Map;

public class StandardWebhookRegistry implements IWebhookRegistry {

	private final Map<String, IWebhookStub> stubs = new HashMap<>();

	@Override
	public IWebhookStub lookupStub(String id) {
		return stubs.get(id);
	}

	@Override
	public void registerStub(IWebhookStub webhookStub) {
		// Registering a second stub with the same id replaces the first one.
		stubs.put(webhookStub.getId(), webhookStub);
	}

}

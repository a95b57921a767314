/*
 * Empty abstract base that both authenticators here extend; it adds nothing to
 * IWebhookAuthenticator.
 */
package de.obvara.tools.webhook.authenticator;

import de.obvara.tools.webhook.api.IWebhookAuthenticator;

public abstract class CommonWebhookAuthenticator implements IWebhookAuthenticator {
}

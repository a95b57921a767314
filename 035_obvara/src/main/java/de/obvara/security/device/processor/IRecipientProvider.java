/*
 * Declares a source of recipient certificates, plus three argument key names that callers can use
 * to pass recipients, a recipient store or a recipient identifier.
 */
package de.obvara.security.device.processor;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.List;

/**
 * An object that provides the recipient certificates.
 */
public interface IRecipientProvider {

	public String ARG_RECIPIENTS = "recipients";

	public String ARG_RECIPIENT_STORE = "recipientStore";

	public String ARG_RECIPIENTIDENTIFIER = "recipientIdentifier";

	public List<IX509PublicKeyCertificate> getRecipients();
}

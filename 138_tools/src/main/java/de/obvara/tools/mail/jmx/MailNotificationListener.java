package de.obvara.tools.mail.jmx;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.mail.InteractiveMailGateway;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * A JMX {@link NotificationListener} that reports each notification by mail
 * to a receiver, with a configured subject and message followed by the
 * notification text. Configuration: attributes "receiver", "subject" and
 * "message".
 */
public class MailNotificationListener implements NotificationListener,
		IElementConfigurable, IElementSerializable {

	private static final String ATTR_MESSAGE = "message"; //$NON-NLS-1$

	private static final String ATTR_RECEIVER = "receiver"; //$NON-NLS-1$

	private static final String ATTR_SUBJECT = "subject"; //$NON-NLS-1$

	private String receiver;

	private String subject;

	private String message;

	public MailNotificationListener() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Each attribute falls back to the current value, so an attribute missing from the element
		// keeps what a setter or an earlier configure set.
		setReceiver(element.attributeValue(ATTR_RECEIVER, getReceiver()));
		setSubject(element.attributeValue(ATTR_SUBJECT, getSubject()));
		setMessage(element.attributeValue(ATTR_MESSAGE, getMessage()));
	}

	protected SimpleMail createMail(Notification notification) {
		SimpleMail mail = new SimpleMail();
		mail.addRecipient(getReceiver());
		// Without a configured subject, the notification type becomes the subject.
		mail.setSubject(getSubject() == null ? notification.getType()
				: getSubject());
		StringBuilder text = new StringBuilder();
		if (getMessage() != null) {
			// The configured message is a leading line, followed by a CRLF. Example: message
			// "Alert", type "jmx.x" and text "down" give "Alert\r\njmx.x: down".
			text.append(getMessage()).append("\r\n"); //$NON-NLS-1$
		}
		text.append(notification.getType()).append(": ") //$NON-NLS-1$
				.append(notification.getMessage());
		mail.setText(text.toString());
		return mail;
	}

	public String getMessage() {
		return message;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getSubject() {
		return subject;
	}

	@Override
	public void handleNotification(Notification notification, Object handback) {
		try {
			InteractiveMailGateway.get().send(createMail(notification));
		} catch (MailException e) {
			// handleNotification may not throw the checked MailException, so it is rethrown
			// unchecked with the cause kept.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// Only fields that are set are written, so configure on this element later leaves the
		// others at their current value.
		if (receiver != null) {
			element.setAttributeValue(ATTR_RECEIVER, receiver);
		}
		if (subject != null) {
			element.setAttributeValue(ATTR_SUBJECT, subject);
		}
		if (message != null) {
			element.setAttributeValue(ATTR_MESSAGE, message);
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}

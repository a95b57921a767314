package de.obvara.tools.mail.jmx;

import de.obvara.tools.mail.InteractiveMailGateway;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * A JMX {@link NotificationListener} that reports each notification by mail
 * to a receiver, with a configured subject and message followed by the
 * notification text.
 */
public class MailNotificationListener implements NotificationListener {

	private String receiver;

	private String subject;

	private String message;

	public MailNotificationListener() {
		super();
	}

	protected SimpleMail createMail(Notification notification) {
		SimpleMail mail = new SimpleMail();
		mail.addRecipient(getReceiver());
		mail.setSubject(getSubject() == null ? notification.getType()
				: getSubject());
		StringBuilder text = new StringBuilder();
		if (getMessage() != null) {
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
			throw new IllegalStateException(e.getMessage(), e);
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

package de.obvara.tools.jmx;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reporter.Reporter;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Reports notifications to the user through the {@link Reporter}: title and
 * message are templates (see {@link NotificationTemplates}); the message is
 * by default the notification's message.
 */
public class ReporterNotificationListener implements NotificationListener,
		IElementConfigurable, IElementSerializable {

	private static final String ATTR_MESSAGE = "message"; //$NON-NLS-1$

	private static final String ATTR_TITLE = "title"; //$NON-NLS-1$

	private String message;

	private String title;

	public ReporterNotificationListener() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Absent attributes keep the current values.
		setTitle(element.attributeValue(ATTR_TITLE, getTitle()));
		setMessage(element.attributeValue(ATTR_MESSAGE, getMessage()));
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void handleNotification(Notification notification, Object handback) {
		// Without a title the notification type is the title; an empty title expands to the
		// notification's message.
		String tmpTitle = title == null ? notification.getType()
				: NotificationTemplates.expand(title, notification);
		Reporter.get().reportMessage(tmpTitle,
				NotificationTemplates.expand(message, notification), 0);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// Only set values are written; unset ones stay absent and fall back to their defaults.
		if (title != null) {
			element.setAttributeValue(ATTR_TITLE, title);
		}
		if (message != null) {
			element.setAttributeValue(ATTR_MESSAGE, message);
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

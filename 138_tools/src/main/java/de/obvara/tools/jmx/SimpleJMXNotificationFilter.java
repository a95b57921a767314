package de.obvara.tools.jmx;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

import javax.management.Notification;
import javax.management.NotificationFilter;

/**
 * Accepts notifications whose type starts with the given type and whose
 * message contains the given text; an empty criterion accepts all.
 */
public class SimpleJMXNotificationFilter implements NotificationFilter,
		IElementConfigurable, IElementSerializable {

	/**
	 * Needed because NotificationFilter extends Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private static final String ATTR_MESSAGE = "message"; //$NON-NLS-1$

	private static final String ATTR_TYPE = "type"; //$NON-NLS-1$

	private String message;

	private String type;

	public SimpleJMXNotificationFilter() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Unlike the listeners, absent attributes reset the criteria to null, which accepts all.
		setType(element.attributeValue(ATTR_TYPE, null));
		setMessage(element.attributeValue(ATTR_MESSAGE, null));
	}

	public String getMessage() {
		return message;
	}

	public String getType() {
		return type;
	}

	@Override
	public boolean isNotificationEnabled(Notification notification) {
		// Case-sensitive prefix test: type "jmx.attribute" accepts "jmx.attribute.change". A
		// notification without a type fails a set criterion.
		if (type != null && !type.isEmpty()
				&& (notification.getType() == null || !notification.getType()
						.startsWith(type))) {
			return false;
		}
		// Substring test; a notification without a message fails a set message criterion.
		if (message != null && !message.isEmpty()
				&& (notification.getMessage() == null || !notification
						.getMessage().contains(message))) {
			return false;
		}
		return true;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		if (type != null) {
			element.setAttributeValue(ATTR_TYPE, type);
		}
		if (message != null) {
			element.setAttributeValue(ATTR_MESSAGE, message);
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setType(String type) {
		this.type = type;
	}
}

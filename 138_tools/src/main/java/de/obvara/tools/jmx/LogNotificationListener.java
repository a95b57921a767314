package de.obvara.tools.jmx;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.EnumLogLevel;
import de.obvara.tools.yalf.common.LogTools;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Writes notifications to a logger: the logger name, the level and the
 * message are configurable; the message is a template (see
 * {@link NotificationTemplates}), by default the notification's message.
 */
public class LogNotificationListener implements NotificationListener,
		IElementConfigurable, IElementSerializable {

	private static final String ATTR_LEVEL = "level"; //$NON-NLS-1$

	private static final String ATTR_MESSAGE = "message"; //$NON-NLS-1$

	private static final String ATTR_NAME = "name"; //$NON-NLS-1$

	/**
	 * Used when no "level" attribute resolves.
	 */
	private EnumLogLevel level = EnumLogLevel.INFO;

	private String message;

	private String name = "de.obvara.tools.jmx.notification"; //$NON-NLS-1$

	public LogNotificationListener() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Absent attributes keep the current values.
		setName(element.attributeValue(ATTR_NAME, getName()));
		EnumLogLevel tmpLevel = EnumLogLevel.META.getItem(element
				.attributeValue(ATTR_LEVEL, null));
		if (tmpLevel != null) {
			setLevel(tmpLevel);
		}
		setMessage(element.attributeValue(ATTR_MESSAGE, getMessage()));
	}

	public EnumLogLevel getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}

	@Override
	public void handleNotification(Notification notification, Object handback) {
		// A null level, or one without a Level, logs at INFO.
		Level logLevel = level == null ? null : level.getLevel();
		if (logLevel == null) {
			logLevel = Level.INFO;
		}
		ILogger logger = LogTools.getLogger(name);
		// The template is expanded only when the message will be logged.
		if (logger.isLoggable(logLevel)) {
			// Passed as the argument of "{}", so braces in the expanded text are not taken as
			// placeholders.
			logger.log(logLevel, "{}", NotificationTemplates.expand(message, //$NON-NLS-1$
					notification));
		}
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// The name is always written; level and message only when set, so unset ones keep their
		// defaults on configure.
		element.setAttributeValue(ATTR_NAME, name);
		if (level != null) {
			element.setAttributeValue(ATTR_LEVEL, level.getId());
		}
		if (message != null) {
			element.setAttributeValue(ATTR_MESSAGE, message);
		}
	}

	public void setLevel(EnumLogLevel level) {
		this.level = level;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setName(String name) {
		this.name = name;
	}
}

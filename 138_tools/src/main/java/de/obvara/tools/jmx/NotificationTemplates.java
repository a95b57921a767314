package de.obvara.tools.jmx;

import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import javax.management.Notification;

/**
 * Expands the message templates of notification listeners. The template sees
 * "notification.type", "notification.message", "notification.source",
 * "notification.sequence" and "notification.timestamp"; an empty template
 * gives the notification's message.
 */
public class NotificationTemplates {

	/**
	 * Expand <code>template</code> for <code>notification</code>.
	 */
	public static String expand(String template, Notification notification) {
		// Gives the raw message, which may be null.
		if (template == null || template.isEmpty()) {
			return notification.getMessage();
		}
		IArgs values = Args.create();
		values.put("type", notification.getType()); //$NON-NLS-1$
		values.put("message", notification.getMessage()); //$NON-NLS-1$
		// The source as text, "null" when missing.
		values.put("source", String.valueOf(notification.getSource())); //$NON-NLS-1$
		// Sequence and timestamp stay numbers; the timestamp is in milliseconds.
		values.put("sequence", notification.getSequenceNumber()); //$NON-NLS-1$
		values.put("timestamp", notification.getTimeStamp()); //$NON-NLS-1$
		IArgs args = Args.create();
		// Nested under "notification", so templates write notification.type and so on.
		args.put("notification", values); //$NON-NLS-1$
		return TemplateEvaluator.evaluateString(Mode.TRUSTED, template, args);
	}

	private NotificationTemplates() {
		super();
	}
}

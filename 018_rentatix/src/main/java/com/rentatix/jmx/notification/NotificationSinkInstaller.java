/*
 * Handles the notification-sinks extension point by keeping the JMXNotificationBroker's sink list
 * in step with "sink" elements; elements with other names go to the superclass handlers. Insert
 * builds the sink from the element and registers it. Update finds the registered sink by id and
 * reconfigures it, and delete finds it the same way and unregisters it. Lookup and creation
 * failures are logged as severe and return null, while errors during unregistering are swallowed.
 */
package com.rentatix.jmx.notification;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.jmx.IJMXNotificationSink;
import de.obvara.tools.jmx.JMXNotificationBroker;
import de.obvara.tools.jmx.JMXNotificationSink;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class NotificationSinkInstaller extends ExtensionPointHandlerAdapter {

	public static final String XE_SINK = "sink"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	public static final String XP_SINKS = "com.rentatix.claptz.notification.sinks"; //$NON-NLS-1$

	@Override
	protected Object basicInstallDelete(IExtension extension, IElement element) {
		if (XE_SINK.equals(element.getName())) {
			IJMXNotificationSink sink = (IJMXNotificationSink) lookupObject(
					extension, element);
			if (sink == null) {
				log(Log, Level.SEVERE, extension, element,
						"no extension found", null); //$NON-NLS-1$
				return null;
			}
			try {
				// Removal errors are swallowed, so the sink that was found is still returned.
				JMXNotificationBroker.get().removeNotificationSink(sink);
			} catch (Exception e) {
				// ignored
			}
			return sink;
		}
		return super.basicInstallDelete(extension, element);
	}

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (XE_SINK.equals(element.getName())) {
			try {
				// Creates the object described by the element through the extension's provider,
				// with empty arguments. The object must implement IJMXNotificationSink.
				IJMXNotificationSink sink = ElementTools
						.createObject(element, IJMXNotificationSink.class,
								extension.getProvider(), Args.create());
				JMXNotificationBroker.get().addNotificationSink(sink);
				return sink;
			} catch (Exception e) {
				log(Log, Level.SEVERE, extension, element,
						"error creating object", e); //$NON-NLS-1$
				return null;
			}
		}
		return super.basicInstallInsert(extension, element);
	}

	@Override
	protected Object basicInstallUpdate(IExtension extension, IElement element) {
		if (XE_SINK.equals(element.getName())) {
			try {
				IJMXNotificationSink sink = (IJMXNotificationSink) lookupObject(
						extension, element);
				if (sink == null) {
					log(Log, Level.SEVERE, extension, element,
							"no extension found", null); //$NON-NLS-1$
					return null;
				}
				// Sinks that are not IElementConfigurable are returned unchanged, so changes to
				// the element never reach them.
				if (sink instanceof IElementConfigurable) {
					IElementConfigurable configurable = (IElementConfigurable) sink;
					configurable.configure(element);
				}
				return sink;
			} catch (Exception e) {
				log(Log, Level.SEVERE, extension, element,
						"error creating notification handler", e); //$NON-NLS-1$
				return null;
			}
		}
		return super.basicInstallUpdate(extension, element);
	}

	/**
	 * The sink of the broker with the "id" of <code>element</code>, null if there is none.
	 */
	protected Object lookupObject(IExtension extension, IElement element) {
		String id = element.attributeValue("id", null); //$NON-NLS-1$
		// Only JMXNotificationSink instances carry an id that can be matched. Other sink types in
		// the broker are skipped, and the first match wins.
		for (IJMXNotificationSink sink : JMXNotificationBroker.get().getNotificationSinks()) {
			if (sink instanceof JMXNotificationSink && ((JMXNotificationSink) sink).getId().equals(id)) {
				return sink;
			}
		}
		return null;
	}

}

package com.rentatix.jmx.notification;

import de.obvara.claptz.IInstrument;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.io.DirectoryInstrumentStore;

/**
 * Persists sink changes into the local instrument under the notification sinks extension point.
 * Each call flushes immediately, and failures are only printed.
 */
public class NotificationTools {

	/**
	 * Notifies extension registry that a user has changed notification handler
	 * chain.
	 * 
	 * @param object
	 */
	public static void extensionDeleteNotificationHandler(Object object) {
		try {
			// Creates the local instrument on first use, so the first change ever made also works.
			IInstrument fragment = InstrumentTools.lookupOrCreateInstrument(
					InstrumentRegistry.get(),
					"com.rentatix.claptz.notification.sinks", //$NON-NLS-1$
					DirectoryInstrumentStore.getLocal());
			InstrumentTools.objectDelete(fragment,
					"com.rentatix.claptz.notification.sinks", //$NON-NLS-1$
					object);
			fragment.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Notifies extension registry that a user has changed notification handler
	 * chain.
	 * 
	 * @param object
	 */
	public static void extensionInsertNotificationHandler(Object object) {
		try {
			IInstrument fragment = InstrumentTools.lookupOrCreateInstrument(
					InstrumentRegistry.get(),
					"com.rentatix.claptz.notification.sinks", //$NON-NLS-1$
					DirectoryInstrumentStore.getLocal());
			InstrumentTools.objectInsert(fragment,
					"com.rentatix.claptz.notification.sinks", //$NON-NLS-1$
					object);
			fragment.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Notifies extension registry that a user has changed notification handler
	 * chain.
	 * 
	 * @param object
	 */
	public static void extensionUpdateNotificationHandler(Object object) {
		try {
			IInstrument fragment = InstrumentTools.lookupOrCreateInstrument(
					InstrumentRegistry.get(),
					"com.rentatix.claptz.notification.sinks", //$NON-NLS-1$
					DirectoryInstrumentStore.getLocal());
			InstrumentTools.objectUpdate(fragment,
					"com.rentatix.claptz.notification.sinks", //$NON-NLS-1$
					object);
			fragment.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

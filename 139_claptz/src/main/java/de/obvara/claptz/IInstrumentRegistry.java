package de.obvara.claptz;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationSupport;

import java.util.Set;

/**
 * The instruments of the container with their extension points and extensions.
 * <p>
 * On start the registry sends a StartedEvent once the instruments are started; on stop it sends
 * an {@link AboutToStopEvent} before anything is stopped and a StoppedEvent at the end.
 */
public interface IInstrumentRegistry extends INotificationSupport {

	/**
	 * Sent by the registry when it is about to stop, before its instruments stop.
	 */
	public static class AboutToStopEvent extends Event {

		/**
		 * The class adds no fields, so the serial version stays at 1.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Listeners subscribe with this type; it is keyed by the class name, so it is the same for
		 * every instance.
		 */
		public static final EventType ID = new EventType(AboutToStopEvent.class.getName());

		/**
		 * In InstrumentRegistry the source is the registry that is about to stop.
		 */
		public AboutToStopEvent(Object source) {
			super(source);
		}

		@Override
		public EventType getEventType() {
			// Returns the shared type, so dispatch does not depend on the event instance.
			return ID;
		}
	}

	/**
	 * The extensions (of all instruments) contributing to extension point <code>id</code>.
	 */
	public IExtension[] getExtensions(String extensionPointId);

	/**
	 * Every registered instrument, including several with the same id from different stores.
	 */
	public IInstrument[] getInstruments();

	/**
	 * The extension point <code>id</code>, <code>null</code> if none is registered.
	 */
	public IExtensionPoint lookupExtensionPoint(String id);

	/**
	 * The (first registered) instrument <code>id</code>, <code>null</code> if none is
	 * registered.
	 */
	public IInstrument lookupInstrument(String id);

	/**
	 * Add <code>instrument</code> with its extension points and extensions; in a started registry
	 * the instrument is started and its extensions are handed to the handlers of their points.
	 */
	public void registerInstrument(IInstrument instrument) throws InstrumentRegistryException;

	/**
	 * Ask the instruments and the listeners whether the registry may stop.
	 * 
	 * @param vetoSet
	 *            the objects already asked in this request (may be <code>null</code>)
	 * @return <code>true</code> if stopping is allowed
	 */
	@SuppressWarnings("rawtypes")
	public boolean stopRequested(Set vetoSet);

	/**
	 * Remove <code>instrument</code>: its extensions are uninstalled, the handlers of its
	 * extension points are uninstalled.
	 */
	public void unregisterInstrument(IInstrument instrument);

}

package de.obvara.claptz;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StopRequestedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The standard {@link IInstrumentRegistry}, and access to the registry of the process.
 * <p>
 * Instruments, extension points and extensions carrying the attribute "ifdef" (a ";" separated
 * list of symbols that must all be defined) or "ifndef" (symbols of which none may be defined)
 * are left out unless the condition holds. In strict mode a broken instrument (one whose
 * descriptor can not be read or is invalid, or that declares an extension point already declared)
 * or an installer that can not be created stops the registry; otherwise it is logged and skipped.
 */
public class InstrumentRegistry implements IInstrumentRegistry, IStartStop {

	/**
	 * The attribute naming the symbols that must be defined.
	 */
	public static final String XA_IFDEF = "ifdef";

	/**
	 * The attribute naming the symbols that must not be defined.
	 */
	public static final String XA_IFNDEF = "ifndef";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * get() creates this lazily; set(null) clears it, and the next get() then creates a fresh,
	 * empty registry.
	 */
	private static InstrumentRegistry Active;

	/**
	 * The registry of the process; an empty one is created if none is set.
	 */
	public static synchronized InstrumentRegistry get() {
		if (Active == null) {
			Active = new InstrumentRegistry();
		}
		return Active;
	}

	/**
	 * Make <code>registry</code> the registry of the process.
	 */
	public static synchronized void set(InstrumentRegistry registry) {
		Active = registry;
	}

	/**
	 * Symbols for the "ifdef" and "ifndef" conditions; defining a symbol later does not re-check
	 * instruments already registered.
	 */
	private final Set<String> defines = new HashSet<>();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * One point per id; insertion order is the order in which start() activates the points.
	 */
	private final Map<String, IExtensionPoint> extensionPoints = new LinkedHashMap<>();

	/**
	 * Only enabled extensions of registered instruments, in registration order; extensions to a
	 * point not registered stay here too.
	 */
	private final List<IExtension> extensions = new ArrayList<>();

	/**
	 * May hold several instruments with the same id from different stores; lookupInstrument
	 * returns the first.
	 */
	private final List<IInstrument> instruments = new ArrayList<>();

	private boolean started;

	private boolean strict;

	public InstrumentRegistry() {
		super();
	}

	/**
	 * Let the handlers serve <code>point</code>: its installer is created and installs the
	 * extensions unless it is deferred.
	 */
	protected void activate(IExtensionPoint point) throws InstrumentRegistryException {
		// Reports only when the declaration names an installer that getInstaller could not create;
		// in strict mode this throws, otherwise it is logged.
		IExtensionPointHandler installer = point.getInstaller();
		if (installer == null && point.getElement().attributeValue("installer", null) != null) {
			reportBrokenInstrument(point.getProvider().getId(), new InstrumentRegistryException(
					"installer of extension point '" + point.getId() + "' can not be created"));
		}
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Add <code>symbol</code> to the defined symbols.
	 */
	public synchronized void define(String symbol) {
		defines.add(symbol);
	}

	@Override
	public synchronized IExtension[] getExtensions(String extensionPointId) {
		// The result keeps registration order and is empty, not null, for an unknown id.
		List<IExtension> result = new ArrayList<>();
		for (IExtension extension : extensions) {
			if (extension.getExtensionPointId().equals(extensionPointId)) {
				result.add(extension);
			}
		}
		return result.toArray(new IExtension[result.size()]);
	}

	@Override
	public synchronized IInstrument[] getInstruments() {
		return instruments.toArray(new IInstrument[instruments.size()]);
	}

	/**
	 * Register the instruments of <code>store</code>; a broken one is reported (see
	 * {@link #reportBrokenInstrument(String, Exception)}).
	 */
	public void installInstruments(IInstrumentStore store) throws InstrumentRegistryException {
		// Each id is loaded and registered on its own, so in lenient mode one broken instrument
		// does not stop the rest; in strict mode the first failure ends the loop.
		for (String id : store.getInstrumentIds()) {
			try {
				registerInstrument(store.loadInstrument(id));
			} catch (IOException | InstrumentRegistryException e) {
				// The source reads "store/id" in the log message or the exception.
				reportBrokenInstrument(store + "/" + id, e);
			}
		}
	}

	/**
	 * <code>true</code> if all symbols of the ";" separated list <code>symbols</code> are
	 * defined; <code>null</code> gives <code>true</code>.
	 */
	public synchronized boolean isDefined(String symbols) {
		// A missing attribute puts no condition.
		if (symbols == null) {
			return true;
		}
		// Example: with only "a" defined, "a; b" gives false and " a ;" gives true; blanks are
		// trimmed and empty entries skipped.
		for (String symbol : symbols.split(";")) {
			symbol = symbol.trim();
			if (symbol.length() > 0 && !defines.contains(symbol)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * <code>true</code> if the conditions "ifdef" and "ifndef" of <code>element</code> hold.
	 */
	protected boolean isEnabled(IElement element) {
		return isDefined(element.attributeValue(XA_IFDEF, null))
				&& isNotDefined(element.attributeValue(XA_IFNDEF, null));
	}

	/**
	 * <code>true</code> if none of the symbols of the ";" separated list <code>symbols</code> is
	 * defined; <code>null</code> gives <code>true</code>.
	 */
	public synchronized boolean isNotDefined(String symbols) {
		if (symbols == null) {
			return true;
		}
		// Example: with only "a" defined, "b; a" gives false and "b" gives true.
		for (String symbol : symbols.split(";")) {
			if (defines.contains(symbol.trim())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public synchronized boolean isStarted() {
		return started;
	}

	public synchronized boolean isStrict() {
		return strict;
	}

	@Override
	public synchronized IExtensionPoint lookupExtensionPoint(String id) {
		return extensionPoints.get(id);
	}

	@Override
	public synchronized IInstrument lookupInstrument(String id) {
		// First match in registration order, so of two instruments with the same id the earlier
		// one wins.
		for (IInstrument instrument : instruments) {
			if (instrument.getId().equals(id)) {
				return instrument;
			}
		}
		return null;
	}

	@Override
	public void registerInstrument(IInstrument instrument) throws InstrumentRegistryException {
		// A disabled instrument is ignored quietly, not reported as broken.
		if (!isEnabled(instrument.getDescriptor())) {
			Log.debug("instrument '{}' is not defined here", instrument.getId());
			return;
		}
		List<IExtensionPoint> newPoints = new ArrayList<>();
		List<IExtension> newExtensions = new ArrayList<>();
		boolean running;
		// All checks run before anything is added, so a rejected instrument leaves the registry
		// unchanged.
		synchronized (this) {
			for (IInstrument other : instruments) {
				// Registering the same object again does nothing.
				if (other == instrument) {
					return;
				}
				// The same id may come from different stores (for instance the local changes of an
				// instrument), not twice from the same one.
				if (other.getId().equals(instrument.getId())
						&& Objects.equals(other.getStore(), instrument.getStore())) {
					throw new InstrumentRegistryException("instrument '" + instrument.getId()
							+ "' is already registered");
				}
			}
			for (IExtensionPoint point : instrument.getExtensionPoints()) {
				// A disabled point is left out without checking whether its id clashes.
				if (!isEnabled(point.getElement())) {
					continue;
				}
				// A clash with a point of an instrument registered earlier rejects the whole
				// instrument.
				IExtensionPoint other = extensionPoints.get(point.getId());
				if (other != null) {
					throw new InstrumentRegistryException("extension point '" + point.getId()
							+ "' of instrument '" + instrument.getId() + "' is already declared by '"
							+ other.getProvider().getId() + "'");
				}
				newPoints.add(point);
			}
			for (IExtension extension : instrument.getExtensions()) {
				if (isEnabled(extension.getElement())) {
					newExtensions.add(extension);
				}
			}
			// Committed only after every check passed.
			instruments.add(instrument);
			for (IExtensionPoint point : newPoints) {
				extensionPoints.put(point.getId(), point);
			}
			extensions.addAll(newExtensions);
			// Taken under the lock; activation and handler calls below run without holding it.
			running = started;
		}
		Log.debug("instrument '{}' registered", instrument.getId());
		if (running) {
			// A registry already running serves the new points and hands the new extensions to
			// the handlers at once; deferred handlers take them on their next install.
			for (IExtensionPoint point : newPoints) {
				// Points are activated before instrument.start(); an exception here leaves the
				// instrument registered but not started.
				activate(point);
			}
			instrument.start();
			for (IExtension extension : newExtensions) {
				IExtensionPoint point = lookupExtensionPoint(extension.getExtensionPointId());
				// Extensions to the instrument's own new points are skipped here, and those whose
				// point is not registered are not installed.
				if (point == null || newPoints.contains(point)) {
					continue;
				}
				for (IExtensionPointHandler handler : point.getHandlers()) {
					// Deferred handlers get nothing here; InstrumentTools.installExtensions
					// installs for them on request.
					if (!handler.isDeferred()) {
						handler.installExtension(extension);
					}
				}
			}
		}
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Report the broken instrument from <code>source</code>: in strict mode an
	 * {@link InstrumentRegistryException} is thrown, otherwise a warning is logged.
	 */
	public void reportBrokenInstrument(String source, Exception cause) throws InstrumentRegistryException {
		// A registry exception is rethrown as it is, keeping its message; other causes are wrapped
		// together with the source.
		if (isStrict()) {
			if (cause instanceof InstrumentRegistryException) {
				throw (InstrumentRegistryException) cause;
			}
			throw new InstrumentRegistryException("broken instrument " + source, cause);
		}
		// Only cause.toString() is logged, not the stack trace.
		Log.warn("instrument {} skipped ({})", source, cause.toString());
	}

	public synchronized void setStrict(boolean strict) {
		this.strict = strict;
	}

	/**
	 * Serve the extension points (in the order of registration), start the instruments and send
	 * a {@link StartedEvent}.
	 */
	@Override
	public void start() throws ComponentException {
		List<IExtensionPoint> points;
		List<IInstrument> tmpInstruments;
		synchronized (this) {
			// A second start does nothing; because started is set in the same locked block as the
			// snapshot, an instrument registered afterwards activates its own points and is not
			// activated twice.
			if (started) {
				return;
			}
			started = true;
			// Copies, so activation and starting run without the lock.
			points = new ArrayList<>(extensionPoints.values());
			tmpInstruments = new ArrayList<>(instruments);
		}
		try {
			for (IExtensionPoint point : points) {
				activate(point);
			}
		} catch (InstrumentRegistryException e) {
			// The registry exception stays attached as cause.
			throw new ComponentException(e.getMessage(), e);
		}
		// Instruments start in registration order, after all points are activated.
		for (IInstrument instrument : tmpInstruments) {
			instrument.start();
		}
		// Sent only after every instrument started; an exception from instrument.start() skips it.
		dispatcher.triggerEvent(new StartedEvent(this));
	}

	/**
	 * Send an {@link AboutToStopEvent}, stop the instruments (in reverse order) and send a
	 * {@link StoppedEvent}. The extensions stay installed.
	 */
	@Override
	public void stop() throws ComponentException {
		List<IInstrument> tmpInstruments;
		synchronized (this) {
			if (!started) {
				return;
			}
			started = false;
			// Copy taken under the lock; instruments are stopped without holding it.
			tmpInstruments = new ArrayList<>(instruments);
		}
		// Listeners get this while all instruments still run.
		dispatcher.triggerEvent(new AboutToStopEvent(this));
		// Reverse order: an instrument stops before those registered earlier.
		Collections.reverse(tmpInstruments);
		for (IInstrument instrument : tmpInstruments) {
			try {
				instrument.stop();
			} catch (RuntimeException e) {
				Log.warn("stopping instrument '{}' failed", instrument.getId(), e);
			}
		}
		dispatcher.triggerEvent(new StoppedEvent(this));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean stopRequested(Set vetoSet) {
		// The set records objects already asked, so a request going round between registry and
		// instruments ends; with null there is no such record.
		if (vetoSet != null) {
			if (vetoSet.contains(this)) {
				return true;
			}
			vetoSet.add(this);
		}
		// The first refusing instrument ends the request; the listeners are then not asked.
		for (IInstrument instrument : getInstruments()) {
			if (!instrument.stopRequested(vetoSet)) {
				return false;
			}
		}
		// Listeners veto through the event.
		Event event = new StopRequestedEvent(this, vetoSet);
		dispatcher.triggerEvent(event);
		return !event.isVetoed();
	}

	@Override
	public String toString() {
		return "instrument registry";
	}

	@Override
	public void unregisterInstrument(IInstrument instrument) {
		List<IExtension> oldExtensions = new ArrayList<>();
		List<IExtensionPoint> oldPoints = new ArrayList<>();
		// The point of each extension is looked up before the instrument's own points are removed
		// below, so extensions to those points can still be uninstalled from them.
		Map<IExtension, IExtensionPoint> points = new LinkedHashMap<>();
		boolean running;
		synchronized (this) {
			if (!instruments.remove(instrument)) {
				return;
			}
			for (IExtension extension : extensions) {
				// Identity comparison: only extensions of this very object, not of another
				// instrument with the same id.
				if (extension.getProvider() == instrument) {
					oldExtensions.add(extension);
					IExtensionPoint point = extensionPoints.get(extension.getExtensionPointId());
					if (point != null) {
						points.put(extension, point);
					}
				}
			}
			extensions.removeAll(oldExtensions);
			for (IExtensionPoint point : new ArrayList<>(extensionPoints.values())) {
				if (point.getProvider() == instrument) {
					oldPoints.add(point);
					extensionPoints.remove(point.getId());
				}
			}
			running = started;
		}
		// Extensions are uninstalled in reverse order of registration.
		Collections.reverse(oldExtensions);
		for (IExtension extension : oldExtensions) {
			IExtensionPoint point = points.get(extension);
			if (point != null) {
				for (IExtensionPointHandler handler : point.getHandlers()) {
					handler.uninstallExtension(extension);
				}
			}
		}
		// Then the handlers of the instrument's own points stop; extensions of other instruments
		// to these points stay in the list while their point is gone.
		for (IExtensionPoint point : oldPoints) {
			for (IExtensionPointHandler handler : point.getHandlers()) {
				handler.uninstall();
			}
		}
		// Stopped last, and only if the registry was running when it was removed.
		if (running) {
			instrument.stop();
		}
		Log.debug("instrument '{}' unregistered", instrument.getId());
	}

}

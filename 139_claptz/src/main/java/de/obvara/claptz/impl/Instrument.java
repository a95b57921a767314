package de.obvara.claptz.impl;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPoint;
import de.obvara.claptz.IInstrument;
import de.obvara.claptz.IInstrumentStore;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StopRequestedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The standard instrument, read from an XML descriptor:
 * 
 * <pre>
 * &lt;instrument id="..." name="..." version="..."&gt;
 *   &lt;extensionpoint id="..." installer="handler class"/&gt;
 *   &lt;extension point="extension point id"&gt;
 *     ... elements installed by the handlers of the point; wrapped in
 *     &lt;insert&gt;, &lt;update&gt; or &lt;delete&gt; they name the operation (insert by default)
 *   &lt;/extension&gt;
 * &lt;/instrument&gt;
 * </pre>
 * 
 * The base directory is the directory holding the descriptor (else the base directory of the
 * file environment); the other directories are those of the file environment.
 */
public class Instrument implements IInstrument {

	/**
	 * Attribute of the root element holding the instrument id; the constructor rejects a
	 * descriptor without it.
	 */
	public static final String XA_ID = "id";

	public static final String XE_EXTENSION = "extension";

	public static final String XE_EXTENSIONPOINT = "extensionpoint";

	public static final String XE_INSTRUMENT = "instrument";

	/**
	 * A new, empty instrument <code>id</code>.
	 */
	public static Instrument create(String id, IInstrumentStore store, File baseDir, ClassLoader classLoader) {
		// The constructor throws only for a null or blank id here, which surfaces as
		// IllegalArgumentException.
		IElement descriptor = ElementFactory.get().createElement(XE_INSTRUMENT);
		descriptor.setAttributeValue(XA_ID, id);
		try {
			return new Instrument(descriptor, store, baseDir, classLoader);
		} catch (InstrumentRegistryException e) {
			// a descriptor with an id only is valid
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Read the instrument from the descriptor in <code>stream</code>.
	 * 
	 * @param source
	 *            where the descriptor comes from (for messages)
	 */
	public static Instrument read(InputStream stream, String source, IInstrumentStore store, File baseDir,
			ClassLoader classLoader) throws IOException, InstrumentRegistryException {
		IElement descriptor;
		try {
			descriptor = ElementFactory.get().parse(stream).getRootElement();
		} catch (IOException e) {
			// Parse failures are reported as registry errors naming the source, so callers see
			// IOException only from the stream itself.
			throw new InstrumentRegistryException("descriptor " + source + " can not be read: " + e.getMessage(), e);
		}
		try {
			return new Instrument(descriptor, store, baseDir, classLoader);
		} catch (InstrumentRegistryException e) {
			// Re-wrapped only to prefix the source to the message.
			throw new InstrumentRegistryException("descriptor " + source + ": " + e.getMessage(), e);
		}
	}

	private final File baseDir;

	private final ClassLoader classLoader;

	private final IElement descriptor;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final List<IExtensionPoint> extensionPoints = new ArrayList<>();

	private final List<IExtension> extensions = new ArrayList<>();

	private boolean started;

	private final IInstrumentStore store;

	public Instrument(IElement descriptor, IInstrumentStore store, File baseDir, ClassLoader classLoader)
			throws InstrumentRegistryException {
		super();
		// A null descriptor or a root not named "instrument" is rejected before anything is read.
		if (descriptor == null || !XE_INSTRUMENT.equals(descriptor.getName())) {
			throw new InstrumentRegistryException("no <instrument> descriptor");
		}
		String id = descriptor.attributeValue(XA_ID, null);
		// A whitespace-only id counts as missing.
		if (id == null || id.trim().isEmpty()) {
			throw new InstrumentRegistryException("instrument without id");
		}
		this.descriptor = descriptor;
		this.store = store;
		this.baseDir = baseDir;
		// A null class loader falls back to the loader of this class, so getClassLoader never
		// returns null.
		this.classLoader = classLoader == null ? Instrument.class.getClassLoader() : classLoader;
		// Only direct children named "extensionpoint" or "extension" are read, in descriptor
		// order; other children are ignored. Only the presence of the id or point attribute is
		// checked, so an empty value passes.
		for (Iterator<IElement> it = descriptor.elementIterator(); it.hasNext();) {
			IElement element = it.next();
			if (XE_EXTENSIONPOINT.equals(element.getName())) {
				if (element.attributeValue(ExtensionPoint.XA_ID, null) == null) {
					throw new InstrumentRegistryException("extension point without id in instrument '" + id + "'");
				}
				extensionPoints.add(new ExtensionPoint(this, element));
			} else if (XE_EXTENSION.equals(element.getName())) {
				if (element.attributeValue(Extension.XA_POINT, null) == null) {
					throw new InstrumentRegistryException("extension without point in instrument '" + id + "'");
				}
				extensions.add(new Extension(this, element));
			}
		}
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void flush() throws IOException {
		// Without a store the instrument is read-only, and flush fails rather than doing nothing.
		if (store == null) {
			throw new IOException("instrument '" + getId() + "' is read-only");
		}
		store.storeInstrument(this);
	}

	@Override
	public File getBaseDir() {
		// Resolved on each call, so with no base directory the answer follows whichever file
		// environment is current.
		return baseDir == null ? FileEnvironment.get().getBaseDir() : baseDir;
	}

	@Override
	public ClassLoader getClassLoader() {
		return classLoader;
	}

	@Override
	public IElement getDescriptor() {
		return descriptor;
	}

	@Override
	public IExtensionPoint[] getExtensionPoints() {
		// A copy, so changing the array does not change the instrument.
		return extensionPoints.toArray(new IExtensionPoint[extensionPoints.size()]);
	}

	@Override
	public IExtension[] getExtensions() {
		return extensions.toArray(new IExtension[extensions.size()]);
	}

	@Override
	public String getId() {
		// Read from the descriptor on each call, so edits to the descriptor show through.
		return descriptor.attributeValue(XA_ID, null);
	}

	@Override
	public String getMetaInfo(String key) {
		// Any root attribute serves as meta info, for example "name" or "version".
		return descriptor.attributeValue(key, null);
	}

	@Override
	public File getProfileDir() {
		return FileEnvironment.get().getProfileDir();
	}

	@Override
	public IInstrumentStore getStore() {
		return store;
	}

	@Override
	public File getTempDir() {
		return FileEnvironment.get().getTempDir();
	}

	@Override
	public File getWorkingDir() {
		return FileEnvironment.get().getWorkingDir();
	}

	@Override
	public synchronized boolean isStarted() {
		return started;
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public void start() throws ComponentException {
		// The flag is switched under the lock and the event fired outside it. A repeated start
		// returns without a second event.
		synchronized (this) {
			if (started) {
				return;
			}
			started = true;
		}
		dispatcher.triggerEvent(new StartedEvent(this));
	}

	@Override
	public void stop() throws ComponentException {
		synchronized (this) {
			if (!started) {
				return;
			}
			started = false;
		}
		dispatcher.triggerEvent(new StoppedEvent(this));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean stopRequested(Set vetoSet) {
		// The veto set stops cycles: an instrument already asked answers true without asking its
		// listeners again. It is added before the event so nested requests from listeners stop
		// here. A null set disables this check.
		if (vetoSet != null) {
			if (vetoSet.contains(this)) {
				return true;
			}
			vetoSet.add(this);
		}
		Event event = new StopRequestedEvent(this, vetoSet);
		dispatcher.triggerEvent(event);
		// True means the stop is allowed.
		return !event.isVetoed();
	}

	@Override
	public String toString() {
		return "instrument '" + getId() + "'";
	}

}

package de.obvara.security.tl.manager;

import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.security.tl.ITrustedListUpdater;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.progress.NullProgressMonitor;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A standard configurable implementation of {@link ITrustedListManager} that
 * supports loading of trusted lists via {@link ITrustedListPointer}. They can
 * be updated synchronously by issuing the call to {@link #update()} and
 * {@link #update(IProgressMonitor)}, respectively. Pointers can be added and
 * removed from the manager manipulating the list returned by
 * {@link #getPointers()}. This will not start any updates and requires another
 * call to e.g. {@link #update(IProgressMonitor)}.
 * <p>
 * New or previously invalid trusted lists files will also be validated when
 * prompting an update.
 * <p>
 * The manager uses the configurable cache to implement the retrieval of trusted
 * lists. If no cache is configured, {@link TrustedListDirectory} will be used.
 *
 * @see ITrustedListPointer
 * @see ITrustedListCache
 */
public class StandardTrustedListManager extends CommonTrustedListManager
		implements IElementConfigurable, IAdapterSupport {

	private static final Logger Log = LoggerFactory
			.getLogger(StandardTrustedListManager.class);

	/**
	 * Mutated without taking the lock; changes here take effect only on the next load or update.
	 */
	private final List<ITrustedListPointer> pointers = new ArrayList<ITrustedListPointer>();

	private ITrustedListCache cache;

	protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public void addPointer(ITrustedListPointer pointer) {
		pointers.add(pointer);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		IElement eCache = element.element("cache");
		if (eCache != null) {
			try {
				cache = ElementTools.createObject(eCache,
						ITrustedListCache.class, this, Args.create());
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}
		IElement ePointers = element.element("pointers");
		if (ePointers != null) {
			@SuppressWarnings("unchecked")
			Iterator<IElement> i = ePointers.elementIterator("pointer");
			while (i.hasNext()) {
				IElement ePointer = i.next();
				SimpleTrustedListPointer pointer = new SimpleTrustedListPointer();
				pointer.configure(ePointer);
				addPointer(pointer);
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> clazz) {
		if (clazz == ITrustedListUpdater.class) {
			return (T) new StandardTrustedListManagerUpdater(this);
		}
		return null;
	}

	/**
	 * Lazily falls back to a TrustedListDirectory when configure() supplied no "cache" element.
	 */
	public ITrustedListCache getCache() {
		if (cache == null) {
			cache = new TrustedListDirectory();
		}
		return cache;
	}

	/**
	 * The live list is returned; adding or removing through it alters what load() walks.
	 */
	public List<ITrustedListPointer> getPointers() {
		return pointers;
	}

	/**
	 * Loads the trusted lists of all pointers.
	 * <p>
	 * This will block the update process until the TrustedListManager is loaded
	 * and validated completely.<br>
	 * If no trusted lists have ever been loaded into the cache, it can be
	 * ensured that they are loaded into the cache by calling {@link #load()}
	 * upon initialization of this class.
	 */
	@PostConstruct
	public void load() throws IOException {
		Log.trace(this.getClass().getSimpleName() + ": enter load()");
		// The write lock keeps lookups from seeing entries half loaded or not yet validated.
		lock.writeLock().lock();
		try {
			for (ITrustedListPointer pointer : getPointers()) {
				load(pointer);
			}
		} finally {
			lock.writeLock().unlock();
		}
		Log.trace(this.getClass().getSimpleName() + ": leave load()");
	}

	/**
	 * Entries already loaded are not reloaded or revalidated; only newly loaded entries are
	 * validated and followed.
	 */
	protected void load(ITrustedListPointer pointer) throws IOException {
		Log.trace(
				"Loading trust list from pointer to: " + pointer.getLocation());
		Log.trace("Testing cache...");
		ITrustedListEntry entry = getCache().getEntry(pointer);
		// A pointer the cache cannot map to an entry is ignored rather than treated as an error.
		if (entry == null) {
			Log.trace("No cache entry for pointer, skipping.");
			return;
		}
		if (!entry.isLoaded()) {
			Log.trace("Not cached yet. Load entry...");
			entry.load();
			if (entry.isLoaded()) {
				Log.trace("Trust list loaded. Validate...");
				entry.validate();
				Log.trace("Trust list validated.");
				// Derived pointers are followed only from valid lists, so an invalid list cannot
				// pull further lists into the cache.
				if (entry.isValid()) {
					Log.trace("Trust list is valid. Load derived"
							+ " trust lists from contained pointers...");
					loadDerived(entry);
					Log.trace("Loaded derived trust lists.");
				}
			}
		} else {
			Log.trace("Found entry, trust list already loaded.");
			return;
		}
	}

	protected void loadDerived(ITrustedListEntry entry) throws IOException {
		for (ITrustedListPointer pointer : entry.getDerivedPointers()) {
			// Recursion ends because load() returns at once for entries already loaded, so a cycle
			// of pointers does not loop.
			load(pointer);
		}
	}

	@Override
	public Iterator<ITrustedList> lookupTrustedLists() {
		// The matching lists are collected under the read lock, so validity filtering happens
		// before release.
		lock.readLock().lock();
		try {
			// Only entries that validated successfully are exposed; unloaded or invalid entries
			// stay hidden.
			return getCache().getEntries().stream()
					.filter(entry -> entry.isValid())
					.map(entry -> entry.getTrustedList())
					.collect(Collectors.toList()).iterator();
		} finally {
			lock.readLock().unlock();
		}
	}

	public void removePointer(ITrustedListPointer pointer) {
		pointers.remove(pointer);
	}

	public void setCache(ITrustedListCache directory) {
		this.cache = directory;
	}

	/**
	 * Same as {@link #update(IProgressMonitor)}.
	 * 
	 * @see {@link #update(IProgressMonitor)}.
	 */
	public void update() throws IOException {
		update(NullProgressMonitor.get());
	}

	/**
	 * Updates the cache contents of this TSL-Manager.
	 * <p>
	 * This is done by using {@link StandardTrustedListManagerUpdater}.
	 * 
	 * @param progressMonitor
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public void update(IProgressMonitor progressMonitor) throws IOException {
		StandardTrustedListManagerUpdater updater = new StandardTrustedListManagerUpdater(
				this);
		updater.update(progressMonitor);
	}
}

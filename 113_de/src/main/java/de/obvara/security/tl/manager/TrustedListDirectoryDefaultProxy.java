/*
 * Layers over another ITrustedListCache and can pair a location with a built-in default list.
 * getEntry asks the wrapped cache for its entry and, when a default reference is registered for
 * that location, hands out a TrustedListEntryDefaultProxy that combines both. Results are kept in
 * a local map, so each location yields one object until clear or restore. Backup, clear and
 * restore are passed on to the wrapped cache, and proxies are unwrapped before a per-entry
 * restore.
 */
package de.obvara.security.tl.manager;

import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrustedListDirectoryDefaultProxy implements ITrustedListCache,
		IElementConfigurable {

	/**
	 * Entries already handed out, keyed by URL; some may be proxies.
	 */
	private final Map<String, ITrustedListEntry> entries = new HashMap<String, ITrustedListEntry>();

	/**
	 * Default references keyed by the URL they cover, matched against pointer locations in
	 * getEntry.
	 */
	private final Map<String, TrustedListReference> defaultEntries = new HashMap<String, TrustedListReference>();

	private ITrustedListCache impl;

	public TrustedListDirectoryDefaultProxy() {
		super();
	}

	public TrustedListDirectoryDefaultProxy(ITrustedListCache impl) {
		super();
		this.impl = impl;
	}

	public void addDefaultEntry(String url, ILocator locator) {
		TrustedListReference entryProxy = new TrustedListReference(url, locator);
		defaultEntries.put(url, entryProxy);
	}

	public void backup() throws IOException {
		impl.backup();
	}

	public void clear() throws IOException {
		entries.clear();
		impl.clear();
	}

	/**
	 * An impl element, if present, builds the wrapped cache, with this object passed to
	 * ElementTools.createObject. Each entry child under entries adds a default from its url and
	 * locator attributes. A locator that cannot be created aborts configuration.
	 */
	@SuppressWarnings("unchecked")
	public void configure(IElement element) throws ConfigurationException {
		IElement eImpl = element.element("impl"); //$NON-NLS-1$
		if (eImpl != null) {
			try {
				impl = ElementTools.createObject(eImpl,
						ITrustedListCache.class, this, Args.create());
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}
		IElement eEntries = element.element("entries"); //$NON-NLS-1$
		if (eEntries != null) {
			Iterator<IElement> i = eEntries.elementIterator("entry"); //$NON-NLS-1$
			while (i.hasNext()) {
				IElement eEntry = i.next();
				String url = eEntry.attributeValue("url", null); //$NON-NLS-1$
				ILocator locator;
				try {
					locator = LocatorFactory.get().createLocator(
							eEntry.attributeValue("locator", null)); //$NON-NLS-1$
				} catch (IOException e) {
					throw new ConfigurationException(e);
				}
				addDefaultEntry(url, locator);
			}
		}
	}

	public TrustedListReference getDefaultDefinition(String url) {
		return defaultEntries.get(url);
	}

	public Map<String, TrustedListReference> getDefaultDefinitions() {
		return new HashMap<String, TrustedListReference>(defaultEntries);
	}

	public List<ITrustedListEntry> getEntries() {
		return new ArrayList<ITrustedListEntry>(entries.values());
	}

	/**
	 * Requires impl to be set. The wrapped cache's own entry is kept inside the proxy, so updates
	 * still reach its storage.
	 */
	public ITrustedListEntry getEntry(ITrustedListPointer pointer) {
		String location = pointer.getLocation();
		ITrustedListEntry entry = lookup(location);
		if (entry != null) {
			return entry;
		}
		entry = impl.getEntry(pointer);
		TrustedListReference defaultDefinition = getDefaultDefinition(location);
		if (defaultDefinition == null) {
			register(entry);
		} else {
			TrustedListEntryDefaultProxy entryProxy = new TrustedListEntryDefaultProxy(
					defaultDefinition, entry);
			register(entryProxy);
			entry = entryProxy;
		}
		return entry;
	}

	public ITrustedListCache getImpl() {
		return impl;
	}

	protected ITrustedListEntry lookup(String url) {
		return entries.get(url);
	}

	protected void register(ITrustedListEntry entry) {
		entries.put(entry.getUrl(), entry);
	}

	/**
	 * Local entries are dropped first so proxies over the state before the restore are not handed
	 * out again.
	 */
	public void restore() throws IOException {
		entries.clear();
		impl.restore();
	}

	/**
	 * The wrapped cache knows only its own entries, so a proxy is replaced by the entry it wraps.
	 */
	public void restore(ITrustedListEntry entry) throws IOException {
		if (entry instanceof TrustedListEntryDefaultProxy) {
			entry = ((TrustedListEntryDefaultProxy) entry).getImpl();
		}
		impl.restore(entry);
	}

	public void setImpl(ITrustedListCache impl) {
		this.impl = impl;
	}
}

/*
 * Stores trusted lists as XML files in a base directory, one file per list named from its URL.
 * Entries handed out are kept in a map keyed by URL, so each location maps to one entry object
 * until clear. A backup subdirectory holds a copy of the XML files: backup refreshes it, restore
 * puts the whole set back and restore(entry) puts back one file. Only names ending in .xml are
 * touched, which keeps the backup directory itself out of every copy and delete.
 */
package de.obvara.security.tl.manager;

import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrustedListDirectory implements ITrustedListCache,
		IElementConfigurable {

	/**
	 * Example: if FileTools.trimPath leaves a/b\c, slashes and backslashes become underscores and
	 * the result is a_b_c.xml.
	 */
	public static String urlToFilename(String url) {
		String targetName = FileTools.trimPath(url);
		targetName = targetName.replaceAll("[\\\\\\/]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
		targetName += ".xml"; //$NON-NLS-1$
		return targetName;
	}

	private static final ILocatorNameFilter XMLFILTER = new ILocatorNameFilter() {
		public boolean accept(ILocator parent, String name) {
			return name.endsWith(".xml"); //$NON-NLS-1$
		}
	};

	/**
	 * Keyed by entry URL; for a TrustedListEntry that is the pointer location, so lookups by
	 * location find it.
	 */
	private final Map<String, ITrustedListEntry> entries = new HashMap<String, ITrustedListEntry>();

	private ILocator baseLocator;

	public TrustedListDirectory() {
		super();
	}

	public TrustedListDirectory(ILocator baseLocator) {
		super();
		this.baseLocator = baseLocator;
	}

	/**
	 * Old XML files in the backup are removed first, so lists no longer in the base directory do
	 * not linger there. An absent base directory leaves an empty backup.
	 */
	public void backup() throws IOException {
		ILocator backup = getBackupLocator();
		if (backup.isDirectory()) {
			ILocator[] children = backup.listLocators(XMLFILTER);
			for (int i = 0; i < children.length; i++) {
				children[i].delete();
			}
		} else {
			new File(backup.getPath()).mkdirs();
		}
		if (getBaseLocator().isDirectory()) {
			ILocator[] children = getBaseLocator().listLocators(XMLFILTER);
			for (int i = 0; i < children.length; i++) {
				LocatorTools.copy(children[i], backup.getChild(children[i]
						.getName()));
			}
		}
	}

	/**
	 * Forgets only the in-memory entries; the files stay, so the next getEntry builds fresh
	 * entries over the same files.
	 */
	public void clear() throws IOException {
		entries.clear();
	}

	/**
	 * An absent or empty basedir keeps the current base.
	 */
	public void configure(IElement element) throws ConfigurationException {
		String baseDirPath = ElementTools.getString(element, "basedir", null); //$NON-NLS-1$
		if (!StringTools.isEmpty(baseDirPath)) {
			try {
				ILocator locator = FileLocatorFactory.DATADIR
						.createLocator(baseDirPath);
				setBaseLocator(locator);
			} catch (IOException e) {
				throw new ConfigurationException(e);
			}
		}
	}

	protected void deleteFiles() throws IOException {
		if (getBaseLocator().isDirectory()) {
			ILocator[] children = getBaseLocator().listLocators(XMLFILTER);
			for (int i = 0; i < children.length; i++) {
				children[i].delete();
			}
		}
	}

	protected ILocator getBackupLocator() {
		return getBaseLocator().getChild("backup"); //$NON-NLS-1$
	}

	/**
	 * Created lazily as a temporary location marked for deletion at JVM exit; a failure there
	 * becomes an IllegalStateException.
	 */
	public ILocator getBaseLocator() {
		if (this.baseLocator == null) {
			File baseDir;
			try {
				baseDir = FileTools.createTempFile("trustedlists"); //$NON-NLS-1$
			} catch (IOException e) {
				throw new IllegalStateException(
						"Cannot create tsl temp directory"); //$NON-NLS-1$
			}
			baseDir.deleteOnExit();
			this.baseLocator = new FileLocator(baseDir);
		}
		return this.baseLocator;
	}

	public List<ITrustedListEntry> getEntries() {
		return new ArrayList<ITrustedListEntry>(entries.values());
	}

	/**
	 * Never returns null: an unknown location gets a new TrustedListEntry over its derived file
	 * name and is registered, so later calls return the same object.
	 */
	public ITrustedListEntry getEntry(ITrustedListPointer pointer) {
		ITrustedListEntry entry = lookup(pointer.getLocation());
		if (entry != null) {
			return entry;
		}
		String filename = urlToFilename(pointer.getLocation());
		ILocator locator = getBaseLocator().getChild(filename);
		TrustedListEntry mEntry = new TrustedListEntry(pointer, locator);
		register(mEntry);
		return mEntry;
	}

	protected ITrustedListEntry lookup(String url) {
		return entries.get(url);
	}

	protected void register(ITrustedListEntry entry) {
		entries.put(entry.getUrl(), entry);
	}

	/**
	 * Requires a backup directory. The current XML files are deleted before copying, so a list
	 * added after the backup does not survive the restore.
	 */
	public void restore() throws IOException {
		ILocator backup = getBackupLocator();
		if (!backup.isDirectory()) {
			throw new IOException("no backup available"); //$NON-NLS-1$
		}
		clear();
		// copying backup files left old files we don't need (anymore???). We
		// delete them, too
		deleteFiles();
		ILocator[] children = backup.listLocators(XMLFILTER);
		for (int i = 0; i < children.length; i++) {
			LocatorTools.copy(children[i], getBaseLocator().getChild(
					children[i].getName()));
		}
	}

	/**
	 * Accepts only a TrustedListEntry; any other type fails the cast with a ClassCastException. If
	 * no backup file exists for it, the entry is left as it is.
	 */
	public void restore(ITrustedListEntry entry) throws IOException {
		ILocator locator = ((TrustedListEntry) entry).getLocator();
		ILocator backupLocator = getBackupLocator().getChild(locator.getName());
		if (backupLocator.exists()) {
			LocatorTools.copy(backupLocator, locator);
			((TrustedListEntry) entry).reset();
		}
	}

	public void setBaseLocator(ILocator baseLocator) {
		this.baseLocator = baseLocator;
	}
}

package com.rentatix.security.certstore.storage;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.VirtualKeyStoreTools;
import de.obvara.security.virtualkeystore.core.ICertificateResolver;
import de.obvara.security.virtualkeystore.core.IPrivateKeyResolver;
import de.obvara.security.virtualkeystore.core.IResolver;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreIDEntry;
import de.obvara.security.virtualkeystore.db.ResolverFactory;
import de.obvara.security.virtualkeystore.resolver.CERResolver;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A virtual key store kept in a folder: each entry has a copy of its certificate there
 * ("&lt;alias&gt;.cer"); the private key of an ID entry is referenced by the URI of a key store
 * file (the user's own file, or a PKCS#12 copy made in the folder). The list of entries is read
 * from and written to an XML element (see {@link FileVirtualKeyStoreEnvironment}).
 */
public class FileVirtualKeyStore implements IVirtualKeyStore, INotificationSupport {

	static final String XA_ALIAS = "alias";

	static final String XA_KEY = "key";

	static final String XA_TRUSTED = "trusted";

	static final String XE_ENTRY = "entry";

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * Insertion order is kept, so save() writes entries in the order they were added or loaded.
	 */
	private final Map<String, IVirtualKeyStoreEntry> entries = new LinkedHashMap<>();

	private final File folder;

	/**
	 * The key URIs of the ID entries, by alias.
	 */
	private final Map<String, String> keyUris = new LinkedHashMap<>();

	/**
	 * Starts at 0 for each instance. createAlias skips aliases that are loaded or whose .cer file
	 * still lies in the folder.
	 */
	private int nextIndex;

	public FileVirtualKeyStore(File folder) {
		super();
		this.folder = folder;
	}

	@Override
	public synchronized void addEntry(IVirtualKeyStoreEntry entry) {
		// An entry with the same alias replaces the old one.
		entries.put(entry.getAlias(), entry);
		triggerChanged();
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public synchronized boolean containsAlias(String alias) {
		return entries.containsKey(alias);
	}

	@Override
	public IVirtualKeyStoreEntry createCertificateEntry(IX509Certificate cert)
			throws GeneralSecurityException, IOException {
		// The entry is not added to the store here. That takes a separate addEntry call.
		String alias = createAlias();
		return new FileVirtualKeyStoreEntry(this, alias, writeCertificate(alias, cert));
	}

	/**
	 * The private key is kept in a PKCS#12 file of the folder, protected by
	 * <code>privateKeyPassword</code>.
	 */
	@Override
	public IVirtualKeyStoreEntry createIDEntry(PrivateKey privateKey, Secret privateKeyPassword,
			IX509PublicKeyCertificate[] chain) throws GeneralSecurityException, IOException {
		String alias = createAlias();
		// A null password stores the key under an empty password.
		char[] password = privateKeyPassword == null ? new char[0] : privateKeyPassword.getChars();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// A new, empty in-memory PKCS#12 store. KeyStore requires load before entries can be set.
		keyStore.load(null, null);
		keyStore.setKeyEntry(alias, privateKey, password, CertificateTools.toJavaCerts(chain));
		File file = new File(ensureFolder(), alias + ".p12");
		try (OutputStream out = new FileOutputStream(file)) {
			keyStore.store(out, password);
		}
		// The next createIDEntry takes a fresh alias for the entry. Inside the file, the key stays
		// under the alias chosen here, which the query names.
		return createIDEntry(file.toURI() + "?alias=" + alias, chain);
	}

	/**
	 * <code>uri</code> names the key store file of the private key, with its alias as query
	 * ("file:/...p12?alias=x").
	 */
	@Override
	public IVirtualKeyStoreEntry createIDEntry(String uri, IX509PublicKeyCertificate[] chain)
			throws GeneralSecurityException, IOException {
		String alias = createAlias();
		// chain[0] is the entry's own certificate. An empty chain fails here with an
		// ArrayIndexOutOfBoundsException.
		ICertificateResolver certificateResolver = writeCertificate(alias, chain[0]);
		return createIDEntry(alias, certificateResolver, uri);
	}

	protected synchronized IVirtualKeyStoreEntry createIDEntry(String alias,
			ICertificateResolver certificateResolver, String uri) throws IOException {
		// The URI is recorded at once, even before the entry is added. save() and removeEntry()
		// rely on it.
		keyUris.put(alias, uri);
		return new FileVirtualKeyStoreIDEntry(this, alias, certificateResolver, createKeyResolver(uri));
	}

	protected synchronized String createAlias() {
		String alias;
		do {
			// The alias is ALIAS_PREFIX followed by the counter. The counter advances under the
			// lock, so concurrent calls never get the same alias.
			alias = VirtualKeyStoreTools.ALIAS_PREFIX + nextIndex++;
		} while (entries.containsKey(alias) || new File(folder, alias + ".cer").exists());
		return alias;
	}

	protected IPrivateKeyResolver createKeyResolver(String uri) throws IOException {
		try {
			URI parsed = new URI(uri);
			// The raw query, for example "alias=x", is passed to the resolver factory together
			// with the key file.
			IResolver resolver = ResolverFactory.create(new FileLocator(keyFile(uri)), parsed.getRawQuery());
			// A resolver that yields no private key gives null, not an error.
			return resolver instanceof IPrivateKeyResolver ? (IPrivateKeyResolver) resolver : null;
		} catch (URISyntaxException | IllegalArgumentException e) {
			throw new IOException("illegal key location '" + uri + "'", e);
		}
	}

	/**
	 * The key store file that the key URI <code>uri</code> names.
	 */
	protected File keyFile(String uri) throws URISyntaxException {
		// The query is cut off because File(URI) rejects a URI with a query. For example,
		// "file:/k/a.p12?alias=x" gives /k/a.p12.
		int queryIndex = uri.indexOf('?');
		return new File(new URI(queryIndex < 0 ? uri : uri.substring(0, queryIndex)));
	}

	protected File ensureFolder() throws IOException {
		// The folder is created on demand. An existing folder is no error.
		Files.createDirectories(folder.toPath());
		return folder;
	}

	@Override
	public synchronized Iterator<IVirtualKeyStoreEntry> entryIterator() {
		// This iterates over a copy, so entries may change during iteration and the iterator's
		// remove leaves the store alone.
		return new ArrayList<>(entries.values()).iterator();
	}

	@Override
	public synchronized IVirtualKeyStoreEntry getEntry(String alias) {
		return entries.get(alias);
	}

	/**
	 * Read the entries of the elements "entry" of <code>element</code>.
	 */
	protected synchronized void load(Element element) throws IOException {
		NodeList list = element.getElementsByTagName(XE_ENTRY);
		for (int i = 0; i < list.getLength(); i++) {
			// getElementsByTagName searches all descendants, not only the direct children.
			Element entryElement = (Element) list.item(i);
			String alias = entryElement.getAttribute(XA_ALIAS);
			// The certificate file name is derived from the alias, the same way writeCertificate
			// names it.
			ICertificateResolver certificateResolver = new CERResolver(
					new FileLocator(new File(folder, alias + ".cer")));
			// An element with a "key" attribute becomes an ID entry. A missing "trusted" attribute
			// parses as false.
			IVirtualKeyStoreEntry entry;
			if (entryElement.hasAttribute(XA_KEY)) {
				entry = createIDEntry(alias, certificateResolver, entryElement.getAttribute(XA_KEY));
			} else {
				entry = new FileVirtualKeyStoreEntry(this, alias, certificateResolver);
			}
			((FileVirtualKeyStoreEntry) entry).setTrusted(Boolean.parseBoolean(entryElement
					.getAttribute(XA_TRUSTED)));
			entries.put(alias, entry);
		}
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Removes the entry with its certificate file and, unless another entry uses it, the key
	 * store file of its key that the folder holds (a file of the user's elsewhere stays).
	 */
	@Override
	public void removeEntry(String alias) {
		synchronized (this) {
			// The .cer file is deleted at once. A failed delete is ignored.
			entries.remove(alias);
			new File(folder, alias + ".cer").delete();
			String uri = keyUris.remove(alias);
			try {
				File keyFile = uri == null ? null : keyFile(uri);
				// The key file is kept if any remaining entry's URI names the same file. For
				// example, two entries from one key store file share it.
				for (String other : keyUris.values()) {
					keyFile = keyFile(other).equals(keyFile) ? null : keyFile;
				}
				// Only a file directly inside the folder is deleted. A key store file of the
				// user's elsewhere stays.
				if (keyFile != null && folder.getAbsoluteFile().equals(keyFile.getParentFile())) {
					keyFile.delete();
				}
			} catch (URISyntaxException | IllegalArgumentException e) {
				// a key location that can't be read names no file of the folder
			}
		}
		// The change event is sent after the lock is released.
		triggerChanged();
	}

	/**
	 * Write the entries as elements "entry" into <code>element</code>.
	 */
	protected synchronized void save(Element element) {
		for (IVirtualKeyStoreEntry entry : entries.values()) {
			Element entryElement = element.getOwnerDocument().createElement(XE_ENTRY);
			entryElement.setAttribute(XA_ALIAS, entry.getAlias());
			entryElement.setAttribute(XA_TRUSTED, String.valueOf(entry.isTrusted()));
			// Only ID entries with a recorded key URI get a "key" attribute, which is how load()
			// tells them apart.
			if (entry instanceof IVirtualKeyStoreIDEntry && keyUris.containsKey(entry.getAlias())) {
				entryElement.setAttribute(XA_KEY, keyUris.get(entry.getAlias()));
			}
			element.appendChild(entryElement);
		}
	}

	@Override
	public synchronized int size() {
		return entries.size();
	}

	/**
	 * Copy the file of <code>locator</code> into the folder (under a name not yet used there).
	 */
	@Override
	public URI storeCopy(ILocator locator) throws IOException {
		String name = locator.getName();
		File copy = new File(ensureFolder(), name);
		// For example, for a.p12 the names tried are a.p12, 1_a.p12, 2_a.p12, and so on.
		for (int i = 1; copy.exists(); i++) {
			copy = new File(folder, i + "_" + name);
		}
		LocatorTools.save(locator, copy);
		return copy.toURI();
	}

	protected void triggerChanged() {
		dispatcher.triggerChanged(this, null, null);
	}

	protected ICertificateResolver writeCertificate(String alias, IX509Certificate certificate)
			throws GeneralSecurityException, IOException {
		File file = new File(ensureFolder(), alias + ".cer");
		// Any existing file of that name is overwritten. createAlias avoids aliases whose .cer
		// file exists.
		Files.write(file.toPath(), certificate.getEncoded());
		return new CERResolver(new FileLocator(file));
	}
}

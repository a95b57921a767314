/*
 * Keeps keystore entries as JPA entities. A certificate entry is one Certificate row. An ID entry
 * has three parts: a Key row holding the private key encrypted through the injected protection,
 * the leaf certificate's Certificate row, and a KeyRef row that ties a URI for that Key to the
 * certificate. Alias lookups go to the static lookup of each entry class in turn. Iteration and
 * size cover every Certificate and KeyRef row. storeCopy writes a locator's bytes as a file under
 * /keystores in the database file system. Listeners receive change events only from addEntry.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.file.DBFileSystem;
import de.obvara.model.common.file.DBNodeRepository;
import de.obvara.model.common.file.IDBFile;
import de.obvara.model.common.file.IDBFolder;
import de.obvara.model.common.file.IDBNode;
import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.CertificateRepository;
import de.obvara.model.common.security.Key;
import de.obvara.model.common.security.KeyRef;
import de.obvara.model.common.security.KeyRefRepository;
import de.obvara.model.common.security.KeyRepository;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.NestedIterator;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;

import jakarta.persistence.EntityManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBKeyStore implements IVirtualKeyStore {

	final static private Logger Log = LoggerFactory.getLogger(DBKeyStore.class);
	private final EntityManager entityManager;
	private final DBNodeRepository nodeRepository;
	private final CertificateRepository certificateRepository;
	private final KeyRepository keyRepository;
	private final KeyRefRepository keyRefRepository;
	private final IMonitor monitor;
	/**
	 * Used by createIDEntry to encrypt the private key before the Key row is saved.
	 */
	private final IPrivateKeyProtection privateKeyProtection;
	private final EventDispatcher dispatcher;

	public DBKeyStore(EntityManager entityManager, DBNodeRepository nodeRepository,
			CertificateRepository certificateRepository, KeyRepository keyRepository, KeyRefRepository keyRefRepository, IPrivateKeyProtection privateKeyProtection) {
		this.entityManager = entityManager;
		this.nodeRepository = nodeRepository;
		this.certificateRepository = certificateRepository;
		this.keyRepository = keyRepository;
		this.keyRefRepository = keyRefRepository;
		this.privateKeyProtection = privateKeyProtection;
		// The dispatcher reports this store as the source of its events.
		this.dispatcher = new EventDispatcher(this);
		this.monitor = MonitorTools.getMonitor(DBKeyStore.class.getName());
	}

	/**
	 * The entry argument is ignored; nothing is stored, and only a change notification is fired.
	 */
	public void addEntry(IVirtualKeyStoreEntry entry) {
		triggerChanged();
	}

	public void addNotificationListener(EventType type, INotificationListener listener) {
		this.dispatcher.addNotificationListener(type, listener);
	}

	public boolean containsAlias(String alias) {
		// The certificate lookup returns null for aliases without its prefix, so ID aliases fall
		// through to the second lookup.
		IVirtualKeyStoreEntry result = DBKeyStoreCertificateEntry.lookup(this, alias);
		if (result != null) {
			return true;
		}
		result = DBKeyStoreIDEntry.lookup(this, alias);
		if (result != null) {
			return true;
		}

		return false;
	}

	/**
	 * Create a new {@link DBKeyStoreCertificateEntry}.
	 */
	public IVirtualKeyStoreEntry createCertificateEntry(IX509Certificate certificate)
			throws GeneralSecurityException, IOException {
		Log.trace("Creating keystore certificate entry...");
		// The monitor is attached before any work and detached in finally, so a failing save still
		// releases it.
		monitor.attach();
		try {
			Certificate dbCertificate = createDBCertificate(certificate);
			DBKeyStoreCertificateEntry certEntry = new DBKeyStoreCertificateEntry(this, dbCertificate);
			getCertificateRepository().save(dbCertificate);
			return certEntry;
		} finally {
			monitor.detach();
		}
	}

	protected Certificate createDBCertificate(IX509Certificate certificate)
			throws GeneralSecurityException, IOException {
		Certificate dbCertificate = DBKeyStoreTools.createDBCertificate(certificate);
		// Cross-links the database certificate and the X509 certificate, each holding the other
		// under the attribute key of the matching converter.
		dbCertificate.setAttribute(DBKeyStoreCertificateToX509CertificateConverter.ATTR_X509CERTIFICATE, certificate);
		certificate.setAttribute(DBKeyStoreX509CertificateToCertificateConverter.ATTR_DBCERTIFICATE, dbCertificate);
		return dbCertificate;
	}

	/**
	 * Create a new {@link DBKeyStoreIDEntry}.
	 * 
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public IVirtualKeyStoreEntry createIDEntry(PrivateKey key, Secret password,
			IX509PublicKeyCertificate[] certificateChain) throws GeneralSecurityException, IOException {

		// The private key is encrypted with the store's protection and the given password.
		Key dbKey = DBKeyStoreTools.createDBKey(key, password, getPrivateKeyProtection());
		// flushed, so that the generated id is there for the reference URI
		getKeyRepository().saveAndFlush(dbKey);
		// The reference URI is built from the flushed Key, so it carries the generated id.
		return createIDEntry(DBKeyStoreTools.createDBKeyRefUri(dbKey), certificateChain);
	}

	@Override
	public DBKeyStoreIDEntry createIDEntry(String uri, IX509PublicKeyCertificate[] certificateChain)
			throws GeneralSecurityException, IOException {
		// create db certificate (leaf cert only)
		Certificate dbCertificate = createDBCertificate(certificateChain[0]);
		// The certificate is saved before the KeyRef that refers to it.
		getCertificateRepository().save(dbCertificate);
		// create db keyref
		KeyRef dbKeyRef = DBKeyStoreTools.createDBKeyRef(uri, dbCertificate);
		getKeyRefRepository().save(dbKeyRef);
		return new DBKeyStoreIDEntry(this, dbKeyRef);
	}

	public Iterator<IVirtualKeyStoreEntry> entryIterator() {
		// Both queries run now and load every row into lists. The nested iterator yields all
		// certificate entries first, then all ID entries, and each row is wrapped only when it is
		// reached. Leaf certificates of ID entries are Certificate rows too, so they also appear
		// as certificate entries.
		List<Iterator> iteratorList = new ArrayList<Iterator>();
		List<Certificate> certificates = Certificate.all(getEntityManager(), Certificate.class);
		iteratorList.add(new ConversionIterator<Certificate, IVirtualKeyStoreEntry>(certificates.iterator()) {
			@Override
			protected IVirtualKeyStoreEntry createTargetObject(Certificate sourceObject) {
				return new DBKeyStoreCertificateEntry(DBKeyStore.this, sourceObject);
			}
		});
		List<KeyRef> keyRefs = KeyRef.all(getEntityManager(), KeyRef.class);
		iteratorList.add(new ConversionIterator<KeyRef, IVirtualKeyStoreEntry>(keyRefs.iterator()) {
			@Override
			protected IVirtualKeyStoreEntry createTargetObject(KeyRef sourceObject) {
				return new DBKeyStoreIDEntry(DBKeyStore.this, sourceObject);
			}
		});
		return new NestedIterator(iteratorList);
	}

	public CertificateRepository getCertificateRepository() {
		return certificateRepository;
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public IVirtualKeyStoreEntry getEntry(String alias) {
		IVirtualKeyStoreEntry result = DBKeyStoreCertificateEntry.lookup(this, alias);
		if (result == null) {
			result = DBKeyStoreIDEntry.lookup(this, alias);
		}
		return result;
	}

	public KeyRefRepository getKeyRefRepository() {
		return keyRefRepository;
	}

	public KeyRepository getKeyRepository() {
		return keyRepository;
	}

	public DBNodeRepository getNodeRepository() {
		return nodeRepository;
	}

	public IPrivateKeyProtection getPrivateKeyProtection() {
		return privateKeyProtection;
	}

	/**
	 * Always throws, whatever the alias.
	 */
	public void removeEntry(String alias) {
		// removing entries is not supported
		throw new UnsupportedOperationException();
	}

	public void removeNotificationListener(EventType type, INotificationListener listener) {
		this.dispatcher.removeNotificationListener(type, listener);
	}

	public int size() {
		// Counts rows, not logical entries. For example, one certificate entry plus one ID entry
		// gives 2 Certificate rows + 1 KeyRef row = 3.
		return Certificate.count(getEntityManager(), Certificate.class) + KeyRef.count(getEntityManager(), KeyRef.class);
	}

	public URI storeCopy(ILocator locator) throws IOException {
		EntityManager em = getEntityManager();
		byte[] bLocator = LocatorTools.getBytes(locator);
		// The folder is looked up first and created only when it is absent.
		IDBFolder nKeystores = (IDBFolder) DBFileSystem.get().selectByPath(em, "/keystores");
		if (nKeystores == null) {
			nKeystores = DBFileSystem.get().createFolder(em, "/keystores");
		}
		String name = locator.getName();
		IDBNode nLocator = nKeystores.getNode(em, name);
		// On a name clash, a counter is inserted between the base name and the extension. For
		// example, if "a.jks" exists, the names "a.0.jks", "a.1.jks" and so on are tried until one
		// is free.
		int index = 0;
		while (nLocator != null) {
			String basename = LocatorTools.getBaseName(locator);
			String extension = LocatorTools.getExtension(locator);
			name = basename + "." + index++ + "." + extension;
			nLocator = nKeystores.getNode(em, name);
		}
		IDBFile dbFile = nKeystores.createFile(em, name);
		dbFile.setContent(bLocator);
		String path = dbFile.getPath();
		// Stripping this prefix makes the path relative to the file-system root; for example,
		// "/de.obvara.filesystem.root/keystores/a.jks" becomes "/keystores/a.jks".
		String rootPrefix = "/de.obvara.filesystem.root";
		if (path.startsWith(rootPrefix)) {
			path = path.substring(rootPrefix.length());
		}

		try {
			return new URI("db:file", null, path, null);
		} catch (URISyntaxException e) {
			// A URI syntax failure reaches the caller as an IOException, the only checked
			// exception this method declares.
			throw new IOException(e);
		}
	}

	protected void triggerChanged() {
		// The event carries no details; all three arguments are null.
		this.dispatcher.triggerChanged(null, null, null);
	}
}

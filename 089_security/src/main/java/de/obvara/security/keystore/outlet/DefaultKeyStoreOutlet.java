/*
 * Caches KeyStore objects per file: lookupKeyStore returns null unless the path is a regular file,
 * defaults the type to JKS and keeps one Entry per File in a HashMap. An Entry holds its store
 * through a SoftReference and reloads it when the garbage collector has cleared it or when the
 * file's modification time is newer than the one recorded at load; a load failure is kept and
 * rethrown until the file changes.
 */
package de.obvara.security.keystore.outlet;

import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple default implementation of keystore outlet.
 * 
 */
public class DefaultKeyStoreOutlet implements IKeyStoreOutlet {

	private static class Entry {

		private File file;

		private String type;

		private SoftReference keyStore;

		private Exception keyStoreEx;

		private long lastModified;

		public Entry(File file, String type) {
			super();
			this.file = file;
			this.type = type;
		}

		protected void checkKeyStoreEx() throws IOException,
				GeneralSecurityException {
			if (keyStoreEx != null) {
				if (keyStoreEx instanceof IOException) {
					throw (IOException) keyStoreEx;
				}
				if (keyStoreEx instanceof GeneralSecurityException) {
					throw (GeneralSecurityException) keyStoreEx;
				}
				throw new IOException(keyStoreEx);
			}
		}

		public KeyStore getKeyStore() throws GeneralSecurityException,
				IOException {
			KeyStore ks = null;

			if (keyStore != null) {
				ks = (KeyStore) keyStore.get();
			}
			// check for new version
			if (file.lastModified() > lastModified) {
				// A newer file also clears a stored failure, so a repaired file gets a fresh load
				// attempt.
				ks = null;
				keyStore = null;
				keyStoreEx = null;
			}

			if (ks == null) {
				checkKeyStoreEx();
				try {
					ks = loadKeyStore();
					keyStore = new SoftReference(ks);
				} catch (Exception e) {
					keyStoreEx = e;
				}
				checkKeyStoreEx();
			}

			return ks;

		}

		protected KeyStore loadKeyStore() throws GeneralSecurityException,
				IOException {
			KeyStore keystore = null;
			InputStream input = null;
			try {
				// Recorded before reading, so a change made during the load still triggers a
				// reload next time.
				lastModified = file.lastModified();
				input = new FileInputStream(file);

				keystore = KeyStore.getInstance(type);
				keystore.load(input, null);
			} finally {
				StreamTools.close(input);
			}
			return keystore;
		}
	}

	private Map cache;

	public DefaultKeyStoreOutlet() {
		super();
		cache = new HashMap();
	}

	@Override
	public KeyStore lookupKeyStore(File file, String type)
			throws GeneralSecurityException, IOException {

		if (!file.isFile()) {
			return null;
		}

		if (type == null) {
			type = "JKS";
		}

		// Keyed by File alone, so a later call with another type reuses the Entry and its first
		// type.
		Entry entry = (Entry) cache.get(file);
		if (entry == null) {
			entry = new Entry(file, type);
			cache.put(file, entry);
		}
		return entry.getKeyStore();
	}
}

/*
 * A KeyStoreSpi that merges several keystores into one view: each engineLoad reads one more stream
 * as JKS or PKCS12 and adds its aliases. Alias lookups go to the store that registered the alias.
 * Getters return null or false for unknown aliases and on KeyStoreException. The alias map is
 * filled only while loading, so setters and deletes affect only aliases already known from a
 * loaded store. engineStore writes nothing.
 */
package de.obvara.security.keystore.multi;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides the ability to read multiple keystores and present them as one
 * keystore.
 * 
 */
public class MultiFileKeyStore extends KeyStoreSpi {

	/**
	 * Loaded stores in load order; engineGetCertificateAlias searches them in this order.
	 */
	private List keystores;

	/**
	 * Maps each alias to the store it came from; a later load with the same alias replaces the
	 * earlier mapping.
	 */
	private Map aliasMap;

	private static final String JKS = "JKS";

	private static final String PKCS12 = "PKCS12";

	private boolean jks = false;

	private boolean pkcs12 = false;

	/**
	 * Last IOException from loadKeyStore, rethrown when neither keystore type can read a stream.
	 */
	private IOException lastLoadException;

	public MultiFileKeyStore() {
		super();
		keystores = new ArrayList();
		aliasMap = new HashMap();
		// Records which of the two keystore types this runtime provides, so engineLoad tries only
		// those.
		checkKeyStoreImplementations();
	}

	private void checkKeyStoreImplementations() {
		try {
			KeyStore.getInstance(JKS);
			jks = true;
		} catch (KeyStoreException e) {
			// ignored
		}
		try {
			KeyStore.getInstance(PKCS12);
			pkcs12 = true;
		} catch (KeyStoreException e) {
			// ignored
		}
	}

	@Override
	public Enumeration engineAliases() {
		return Collections.enumeration(getAliasMap().keySet());
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return getAliasMap().containsKey(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		KeyStore store = getKeyStore(alias);
		if (store != null) {
			store.deleteEntry(alias);
		}
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		KeyStore store = getKeyStore(alias);
		if (store != null) {
			try {
				return store.getCertificate(alias);
			} catch (KeyStoreException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		// The first store that knows the certificate wins; a store throwing KeyStoreException is
		// skipped.
		for (Iterator i = getKeystores().iterator(); i.hasNext();) {
			KeyStore k = (KeyStore) i.next();
			String alias;
			try {
				alias = k.getCertificateAlias(cert);
			} catch (KeyStoreException e) {
				continue;
			}
			if (alias != null) {
				return alias;
			}
		}
		return null;
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		KeyStore store = getKeyStore(alias);
		if (store != null) {
			try {
				return store.getCertificateChain(alias);
			} catch (KeyStoreException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		KeyStore store = getKeyStore(alias);
		if (store != null) {
			try {
				return store.getCreationDate(alias);
			} catch (KeyStoreException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public Key engineGetKey(String alias, char[] password)
			throws NoSuchAlgorithmException, UnrecoverableKeyException {
		KeyStore store = getKeyStore(alias);
		if (store != null) {
			try {
				return store.getKey(alias, password);
			} catch (KeyStoreException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		KeyStore store = getKeyStore(alias);
		if (store != null) {
			try {
				return store.isCertificateEntry(alias);
			} catch (KeyStoreException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		KeyStore store = getKeyStore(alias);
		if (store != null) {
			try {
				return store.isKeyEntry(alias);
			} catch (KeyStoreException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void engineLoad(InputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {

		// A null stream adds no store and leaves the view unchanged.
		if (stream == null) {
			return;
		}

		KeyStore keyStore = null;
		InputStream in = new BufferedInputStream(stream);
		// Marking with the largest read limit lets the buffer keep the whole stream, so it can be
		// reset for the PKCS12 attempt after JKS has consumed it.
		in.mark(Integer.MAX_VALUE);
		if (foundJKS()) {
			keyStore = loadKeyStore(JKS, in, password);
		}

		// PKCS12 is tried only when JKS could not read the stream. The stream is reset to its
		// start before the second attempt.
		if (keyStore == null && foundPKCS12()) {
			in.reset();
			keyStore = loadKeyStore(PKCS12, in, password);
		}

		if (keyStore == null) {
			throw lastLoadException;
		}
		getKeystores().add(keyStore);

		try {
			Enumeration e = keyStore.aliases();
			while (e.hasMoreElements()) {
				// With the same alias in two loaded streams, lookups go to the later store.
				getAliasMap().put(e.nextElement(), keyStore);
			}
		} catch (KeyStoreException e) {
			// ignore
		}

	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert)
			throws KeyStoreException {
		KeyStore store = getKeyStore(alias);
		if (store != null) {
			try {
				store.setCertificateEntry(alias, cert);
			} catch (KeyStoreException e) {
				// ignore
			}
		}

	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
			throws KeyStoreException {
		// Unknown aliases are ignored, so new entries cannot be added through this view.
		KeyStore store = getKeyStore(alias);
		if (store != null) {
			store.setKeyEntry(alias, key, chain);
		}

	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] chain) throws KeyStoreException {
		KeyStore store = getKeyStore(alias);
		if (store != null) {
			try {
				store.setKeyEntry(alias, key, password, chain);
			} catch (KeyStoreException e) {
				// ignore
			}
		}
	}

	@Override
	public int engineSize() {
		// Counts distinct aliases across all loaded stores, not entries per store.
		return getAliasMap().size();
	}

	@Override
	public void engineStore(OutputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		// store not supported for multistore
	}

	private boolean foundJKS() {
		return jks;
	}

	private boolean foundPKCS12() {
		return pkcs12;
	}

	private Map getAliasMap() {
		return aliasMap;
	}

	private KeyStore getKeyStore(String alias) {
		return (KeyStore) getAliasMap().get(alias);
	}

	private List getKeystores() {
		return keystores;
	}

	/**
	 * Returns null when the type is unavailable or reading fails with IOException, which is
	 * recorded in lastLoadException. Other load errors propagate to the caller.
	 */
	private KeyStore loadKeyStore(String type, InputStream stream,
			char[] password) throws NoSuchAlgorithmException,
			CertificateException {
		KeyStore keyStore = null;
		try {
			try {
				keyStore = KeyStore.getInstance(type);
				keyStore.load(stream, password);
			} catch (KeyStoreException e) {
				// ignore
			}
			return keyStore;
		} catch (IOException e) {
			lastLoadException = e;
			return null;
		}
	}

}

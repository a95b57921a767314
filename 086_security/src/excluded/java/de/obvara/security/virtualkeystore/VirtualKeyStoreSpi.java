/*
 * Adapts a virtual key store to the JCA KeyStore API. Every alias-based lookup that first calls
 * engineContainsAlias sees only the entries that myEntries lets through, and myEntries filters by
 * the type string, so aliases outside the type count as absent. engineLoad replaces the state: a
 * VirtualLoadStoreParameter sets both the store and the type, while a non-null stream reads a new
 * store and keeps the type. engineStore writes the whole backing store.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.IteratorEnumeration;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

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
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * The KeyStore SPI that interfaces an {@link IVirtualKeyStore} as a {@link KeyStore}.
 * <p>
 * The actual {@link IVirtualKeyStore} can be set by loading with a
 * {@link VirtualLoadStoreParameter} or read from a stream.
 * <p>
 * The SPI can be annotated with a "type" property. This is a criterion
 * filtering the entries that are visible via this SPI.
 */
public class VirtualKeyStoreSpi extends KeyStoreSpi {

	public static final String TYPE_TRUSTED = "trusted";

	public static final String TYPE_UNTRUSTED = "untrusted";

	public static final String TYPE_IDS = "ids";

	public static final String TYPE_ANY = "any";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Starts with its own VirtualKeyStore instance, so calls made before any load still have a
	 * store to act on.
	 */
	private IVirtualKeyStore virtualKeyStore = new VirtualKeyStore();

	/**
	 * Besides TYPE_ANY itself, any unrecognised value, including null, also lets every entry
	 * through (see myEntries).
	 */
	private String type = TYPE_ANY;

	@Override
	public Enumeration<String> engineAliases() {
		// Aliases are taken lazily from the type-filtered entries, so each enumeration reflects
		// the store at the time it is walked.
		return new IteratorEnumeration<String>(
				new ConversionIterator<IVirtualKeyStoreEntry, String>(
						myEntries()) {
					@Override
					protected String createTargetObject(
							IVirtualKeyStoreEntry in) {
						return in.getAlias();
					}
				});
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		if (alias == null) {
			return false;
		}
		// Linear scan over the filtered aliases; every lookup that checks containment pays for one
		// full pass.
		Enumeration<String> aliases = engineAliases();
		while (aliases.hasMoreElements()) {
			if (alias.equals(aliases.nextElement())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void engineDeleteEntry(String alias) {
		if (engineContainsAlias(alias)) {
			virtualKeyStore.removeEntry(alias);
		}
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		if (!engineContainsAlias(alias)) {
			return null;
		}
		IVirtualKeyStoreEntry entry = virtualKeyStore.getEntry(alias);
		if (entry == null) {
			return null;
		}
		try {
			IX509Certificate certificate = entry.getCertificate();
			// A null certificate or one that is not a public key certificate gives null, and so
			// does an alias outside the current type.
			if (!(certificate instanceof IX509PublicKeyCertificate)) {
				return null;
			}
			return ((IX509PublicKeyCertificate) certificate).toJavaCertificate();
		} catch (Exception e) {
			Log.log(Level.INFO, e.getMessage());
			Log.log(Level.TRACE, e.getMessage(), e);
			return null;
		}
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		// Compares the given certificate with each entry's Java certificate in store order and
		// returns the first matching alias. Entries whose conversion throws are skipped.
		Iterator<IVirtualKeyStoreEntry> entries = myEntries();
		while (entries.hasNext()) {
			IVirtualKeyStoreEntry entry = entries.next();
			try {
				IX509Certificate entryCert = entry.getCertificate();
				if (entryCert instanceof IX509PublicKeyCertificate) {
					if (cert.equals(((IX509PublicKeyCertificate) entryCert)
							.toJavaCertificate())) {
						return entry.getAlias();
					}
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return null;
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		return null;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public Key engineGetKey(String alias, char[] password)
			throws NoSuchAlgorithmException, UnrecoverableKeyException {
		if (!engineContainsAlias(alias)) {
			return null;
		}
		IVirtualKeyStoreEntry entry = virtualKeyStore.getEntry(alias);
		// Only ID entries hold private keys; the password array is wrapped with Secret.hide before
		// use, and other entry types give null.
		if (entry instanceof IVirtualKeyStoreIDEntry) {
			try {
				return ((IVirtualKeyStoreIDEntry) entry)
						.getPrivateKey(Secret.hide(password));
			} catch (Exception e) {
				// Every failure, including a wrong password, reaches the caller as
				// UnrecoverableKeyException with the original cause attached.
				UnrecoverableKeyException e_ = new UnrecoverableKeyException(e
						.getMessage());
				e_.initCause(e);
				throw e_;
			}
		} else {
			// unable to handle
			return null;
		}
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		if (!engineContainsAlias(alias)) {
			return false;
		}
		// ID entries are key entries, so they are not reported as certificate entries.
		IVirtualKeyStoreEntry entry = virtualKeyStore.getEntry(alias);
		// Certificate and key entries are exclusive: an entry inside the type is exactly one of
		// the two.
		return entry != null && !(entry instanceof IVirtualKeyStoreIDEntry);
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		if (!engineContainsAlias(alias)) {
			return false;
		}
		return virtualKeyStore.getEntry(alias) instanceof IVirtualKeyStoreIDEntry;
	}

	@Override
	public void engineLoad(InputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		// A null stream, as used by KeyStore.load(null, password), keeps the current store and
		// type.
		if (stream == null) {
			// nothing to read, keep the current store
			return;
		}
		// Loading from a stream replaces only the store; the type set by an earlier parameter load
		// stays in force.
		virtualKeyStore = VirtualKeyStoreTools.createVirtualKeyStore(stream);
	}

	@Override
	public void engineLoad(KeyStore.LoadStoreParameter param) throws IOException,
			NoSuchAlgorithmException, CertificateException {
		if (!(param instanceof VirtualLoadStoreParameter)) {
			// Any other parameter is handled by the base KeyStoreSpi implementation.
			super.engineLoad(param);
			return;
		}
		VirtualLoadStoreParameter virtualParam = (VirtualLoadStoreParameter) param;
		virtualKeyStore = virtualParam.getKeyStore();
		// A null type taken from the parameter makes every comparison in myEntries false, so all
		// entries are visible, as with TYPE_ANY.
		type = virtualParam.getType();
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert)
			throws KeyStoreException {
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key,
			Certificate[] chain) throws KeyStoreException {
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] chain) throws KeyStoreException {
	}

	@Override
	public int engineSize() {
		return virtualKeyStore.size();
	}

	@Override
	public void engineStore(OutputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		VirtualKeyStoreTools.serialize(virtualKeyStore, stream);
	}

	public String getType() {
		return type;
	}

	protected Iterator<IVirtualKeyStoreEntry> myEntries() {
		try {
			return new FilterIterator<IVirtualKeyStoreEntry>(virtualKeyStore
					.entryIterator()) {
				@Override
				protected boolean accept(IVirtualKeyStoreEntry entry) {
					// getType is read for each entry, so the filter uses whatever type is current
					// at the time an iterator advances. Example: with "ids" only ID entries pass,
					// and with "trusted" ID entries pass too if they are trusted.
					if (TYPE_TRUSTED.equals(getType())) {
						return entry.isTrusted();
					} else if (TYPE_UNTRUSTED.equals(getType())) {
						return !entry.isTrusted();
					} else if (TYPE_IDS.equals(getType())) {
						return entry instanceof IVirtualKeyStoreIDEntry;
					} else {
						// any
						return true;
					}
				}
			};
		} catch (Exception e) {
			// Errors from creating the store iterator are rethrown unchecked, because the engine
			// methods that call myEntries do not declare them.
			throw new RuntimeException(e);
		}
	}
}

package com.rentatix.security.certstore.storage;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.ICertificateResolver;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreCertificateEntry;
import de.obvara.tools.component.IDisposable;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * An entry of a {@link FileVirtualKeyStore} that holds a certificate: its certificate is read
 * through a resolver (a certificate file in the store folder). Disposing it (its node deleted
 * from the certificate store) removes it from the store.
 */
public class FileVirtualKeyStoreEntry implements IVirtualKeyStoreCertificateEntry, IDisposable {

	/**
	 * The alias is not final: setAlias can change it. dispose() removes whatever alias is current
	 * at that time.
	 */
	private String alias;

	private final ICertificateResolver certificateResolver;

	private final FileVirtualKeyStore store;

	private boolean trusted;

	public FileVirtualKeyStoreEntry(FileVirtualKeyStore store, String alias,
			ICertificateResolver certificateResolver) {
		super();
		this.store = store;
		this.alias = alias;
		this.certificateResolver = certificateResolver;
	}

	@Override
	public void dispose() {
		// Removal also deletes the certificate file, and the key file where no other entry shares
		// it.
		store.removeEntry(alias);
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public IX509Certificate getCertificate() throws IOException, GeneralSecurityException {
		return certificateResolver.getCertificate();
	}

	@Override
	public ICertificateResolver getCertificateResolver() {
		return certificateResolver;
	}

	@Override
	public IVirtualKeyStore getStore() {
		return store;
	}

	@Override
	public boolean isTrusted() {
		return trusted;
	}

	@Override
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * A change of trust is a change of the store.
	 */
	@Override
	public void setTrusted(boolean trusted) {
		boolean old = this.trusted;
		this.trusted = trusted;
		// Only a real change fires an event. Setting the same value again is silent.
		if (old != trusted) {
			store.triggerChanged();
		}
	}
}

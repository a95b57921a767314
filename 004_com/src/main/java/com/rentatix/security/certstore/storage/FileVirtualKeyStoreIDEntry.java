package com.rentatix.security.certstore.storage;

import de.obvara.security.virtualkeystore.core.ICertificateResolver;
import de.obvara.security.virtualkeystore.core.IPrivateKeyResolver;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreIDEntry;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

/**
 * An entry of a {@link FileVirtualKeyStore} with a certificate and a private key; the key is read
 * through a resolver (a key store file, the user's own or a copy in the store folder).
 */
public class FileVirtualKeyStoreIDEntry extends FileVirtualKeyStoreEntry implements IVirtualKeyStoreIDEntry {

	private final IPrivateKeyResolver privateKeyResolver;

	public FileVirtualKeyStoreIDEntry(FileVirtualKeyStore store, String alias,
			ICertificateResolver certificateResolver, IPrivateKeyResolver privateKeyResolver) {
		super(store, alias, certificateResolver);
		this.privateKeyResolver = privateKeyResolver;
	}

	@Override
	public boolean canExportKey() {
		// A null resolver means the entry has no key to give; getPrivateKey then always throws.
		return privateKeyResolver != null;
	}

	@Override
	public PrivateKey getPrivateKey(Secret password) throws IOException, GeneralSecurityException {
		// A resolver that returns null is treated like having no resolver. Both throw
		// UnrecoverableKeyException naming the alias, so a caller never gets a null key.
		PrivateKey key = privateKeyResolver == null ? null : privateKeyResolver.getPrivateKey(password);
		if (key == null) {
			throw new UnrecoverableKeyException("no private key for '" + getAlias() + "'");
		}
		return key;
	}

	@Override
	public IPrivateKeyResolver getPrivateKeyResolver() {
		return privateKeyResolver;
	}
}

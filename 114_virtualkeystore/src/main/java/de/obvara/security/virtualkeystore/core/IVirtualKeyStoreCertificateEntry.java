package de.obvara.security.virtualkeystore.core;

/**
 * An entry that holds a certificate, but no keys.
 */
public interface IVirtualKeyStoreCertificateEntry extends IVirtualKeyStoreEntry {
}

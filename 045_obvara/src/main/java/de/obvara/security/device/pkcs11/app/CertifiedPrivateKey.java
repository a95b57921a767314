/*
 * Pairs a private key object on the token with the certificate found for it.
 */
package de.obvara.security.device.pkcs11.app;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import iaik.pkcs.pkcs11.objects.PrivateKey;

public record CertifiedPrivateKey(PrivateKey privateKey, IX509PublicKeyCertificate certificate) {
}

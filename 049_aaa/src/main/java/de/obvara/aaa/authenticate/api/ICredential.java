package de.obvara.aaa.authenticate.api;

/**
 * Marker for anything that proves an identity: a password, a PIN, a token, a certificate.
 */
public interface ICredential {

}

package de.obvara.security.signature.etsi.service;

/**
 * Direct digital signature creation.
 */
public interface ISignatureCreationService {
}

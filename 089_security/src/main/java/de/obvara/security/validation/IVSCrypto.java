package de.obvara.security.validation;

/**
 * A validation state describing the cryptographic aspects of keys and
 * algorithms. Examples are expired keys, outdated algorithms and deprecated key
 * lengths.
 * 
 */
public interface IVSCrypto extends IValidationState {
}

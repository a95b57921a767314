package de.obvara.security.validation;

/**
 * Describes the origin of data from the session cache.
 */
public class CacheOrigin extends Origin {
}

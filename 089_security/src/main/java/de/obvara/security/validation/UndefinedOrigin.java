package de.obvara.security.validation;

/**
 * A constant marker to identify an undefined {@link IOrigin}.
 * <p>
 * Results with this entry should be either filtered or flagged in terms of
 * validation results.
 */
public class UndefinedOrigin extends Origin {
}

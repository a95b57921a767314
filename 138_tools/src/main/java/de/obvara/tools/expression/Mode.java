package de.obvara.tools.expression;

/**
 * The trust put into an expression: trusted expressions (from configuration)
 * see all namespaces, untrusted ones (for example from request arguments) only
 * the harmless ones.
 */
public enum Mode {
	TRUSTED, UNTRUSTED
}

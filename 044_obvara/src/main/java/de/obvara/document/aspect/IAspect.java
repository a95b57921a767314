package de.obvara.document.aspect;

/**
 * Represents an aspect of a document.
 * 
 */
public interface IAspect {
	/**
	 * The type under which this aspect was requested.
	 */
	IAspectType getType();
}

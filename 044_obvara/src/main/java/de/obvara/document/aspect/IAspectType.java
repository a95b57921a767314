/*
 * Identifies an aspect type by a string id, which AspectEnvironment.getAspectType matches.
 */
package de.obvara.document.aspect;

public interface IAspectType {

	String getId();
}

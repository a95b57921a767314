/*
 * Decides whether a named activity may run within a given domain.
 */
package de.obvara.scripting.security;

public interface IProtectionDomainPolicy {
	public boolean checkPermission(String activity, IProtectionDomain domain);
}

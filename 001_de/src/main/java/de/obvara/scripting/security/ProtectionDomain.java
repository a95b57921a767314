/*
 * Returns an object's protection domain when it supports one, otherwise null.
 */
package de.obvara.scripting.security;

public class ProtectionDomain {

	public static IProtectionDomain get(Object executable) {
		if (executable instanceof IProtectionSupport) {
			return ((IProtectionSupport) executable).getProtectionDomain();
		}
		return null;
	}
}

/*
 * Supplies the type string under which domain policies are registered.
 */
package de.obvara.scripting.security;

public interface IProtectionDomain {

	public String getType();

}

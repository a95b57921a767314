/*
 * Lets objects get and set their attached protection domain.
 */
package de.obvara.scripting.security;

public interface IProtectionSupport {

	public IProtectionDomain getProtectionDomain();

	public void setProtectionDomain(IProtectionDomain protectionDomain);

}

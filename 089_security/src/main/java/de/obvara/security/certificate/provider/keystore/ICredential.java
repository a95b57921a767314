/*
 * Describes one credential a keystore asks for: label, name and optionality.
 */
package de.obvara.security.certificate.provider.keystore;

public interface ICredential {

	public String getLabel();

	public String getName();

	public boolean isOptional();

}

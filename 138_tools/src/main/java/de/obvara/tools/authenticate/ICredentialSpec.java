package de.obvara.tools.authenticate;

/**
 * Marker for the description of the credential that is asked for (its kind and what is known
 * of it already).
 */
public interface ICredentialSpec {

}

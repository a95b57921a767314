package de.obvara.aaa.authenticate.api;

/**
 * Marker for the description of the credential an authentication asks for (its kind and the
 * parameters to create it).
 */
public interface ICredentialSpec {

}

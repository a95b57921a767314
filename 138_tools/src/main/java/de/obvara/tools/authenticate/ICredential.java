package de.obvara.tools.authenticate;

/**
 * Marker for anything that proves an identity: a password, a user with password, a token.
 */
public interface ICredential {

}

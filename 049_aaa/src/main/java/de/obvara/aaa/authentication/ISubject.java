package de.obvara.aaa.authentication;

/**
 * Marker for the identity an authentication handler has authenticated.
 */
public interface ISubject {

}

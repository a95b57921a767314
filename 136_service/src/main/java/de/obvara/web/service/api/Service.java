/*
 * Declares an empty interface, which adds a type but no methods.
 */
package de.obvara.web.service.api;

public interface Service {
}

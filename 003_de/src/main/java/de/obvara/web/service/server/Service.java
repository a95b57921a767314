package de.obvara.web.service.server;

/**
 * Marker interface of the web services (the server side name of {@code web.service.api.Service}).
 */
public interface Service {
}

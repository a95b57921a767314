package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IServiceType;

import java.util.Set;

/**
 * Restricts certificates by the service that issued them.
 */
public interface IServiceTypeSelector {

    /**
     * The set of service types that are acceptable.
     */
    Set<IServiceType> getServiceTypes();

    /**
     * True if only certificates from trusted services are accepted.
     */
    boolean isTrustedOnly();

    /**
     * True if only qualified certificates are accepted.
     */
    boolean isQualifiedOnly();
}

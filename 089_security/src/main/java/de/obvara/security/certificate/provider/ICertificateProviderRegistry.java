package de.obvara.security.certificate.provider;

/**
 * A central aware that makes all registered certificates available. These
 * certificates can be used as authentication sources or as trust anchors. if
 * selection is not <code>null</code>, only those certificates matching the
 * given filter are returned.
 * 
 */
public interface ICertificateProviderRegistry extends ICompositeCertificateProvider {
}

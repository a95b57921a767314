package de.obvara.security.validation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;

import java.util.stream.Stream;

/**
 * Provides extended validation data like certificates, CRLs and OCSP
 * responses.
 * 
 */
public interface IExtendedValidationData {

    /**
     * Get a stream of embedded {@link IX509PublicKeyCertificate}s.
     * 
     * @return A stream of externally embedded
     *         {@link IX509PublicKeyCertificate}s.
     */
    public Stream<IX509PublicKeyCertificate> getCertificates();

    /**
     * Stream of CRLs supplied alongside the certificates.
     */
    public Stream<IX509CRL> getCRLs();

    /**
     * Stream of OCSP responses supplied alongside the certificates.
     */
    public Stream<IOCSPResponse> getOCSPResponses();

}

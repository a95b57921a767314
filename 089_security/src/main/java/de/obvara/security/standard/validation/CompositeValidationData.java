/*
 * Combines several IExtendedValidationData sources into one. Each getter chains the certificates,
 * CRLs or OCSP responses of all elements in the order they were added, so an empty composite
 * yields empty streams.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class CompositeValidationData implements IExtendedValidationData {

    private final List<IExtendedValidationData> elements = new ArrayList<>();

    public void addElement(IExtendedValidationData element) {
        elements.add(element);
    }

    @Override
    public Stream<IX509PublicKeyCertificate> getCertificates() {
        return getElements().stream().flatMap(IExtendedValidationData::getCertificates);
    }

    @Override
    public Stream<IX509CRL> getCRLs() {
        return getElements().stream().flatMap(IExtendedValidationData::getCRLs);
    }

    /**
     * Returns the held list itself, so changes made through it alter what the getters stream.
     */
    public List<IExtendedValidationData> getElements() {
        return elements;
    }

    @Override
    public Stream<IOCSPResponse> getOCSPResponses() {
        return getElements().stream().flatMap(IExtendedValidationData::getOCSPResponses);
    }
}

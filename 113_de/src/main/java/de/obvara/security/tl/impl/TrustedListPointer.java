/*
 * Represents one pointer from a trusted list to another list and serves the certificates of the
 * pointer's digital identities. The identities of all digital identity lists are merged once into
 * a cached ServiceDigitalIdentities, which also supplies the public key, subject key identifier
 * and subject. The MIME type is read from the additional information, searching two namespaces in
 * turn. Queries asking for private keys return nothing.
 */
package de.obvara.security.tl.impl;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.ITrustedListPointer;

import jakarta.xml.bind.JAXBElement;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.namespace.QName;

import org.etsi.uri._02231.v2.AdditionalInformationType;
import org.etsi.uri._02231.v2.AnyType;
import org.etsi.uri._02231.v2.DigitalIdentityListType;
import org.etsi.uri._02231.v2.DigitalIdentityType;
import org.etsi.uri._02231.v2.OtherTSLPointerType;
import org.w3c.dom.Element;

/**
 * <p>
 * ITrustedListPointers can contain different public keys to validate the list.
 * 
 * <p>
 * Reference implementation for a {@link IX509Certificate} provider
 * 
 * <p>
 * Reference implementation for a {@link ITrustedListPointer}.
 * 
 */
public class TrustedListPointer implements ITrustedListPointer, ICertificateProvider {

	/**
	 * Parsed pointer entry that the location, identities and additional information are read from.
	 */
	private final OtherTSLPointerType impl;

	/**
	 * The list that contains this pointer.
	 */
	private final ITrustedList trustedList;

	/**
	 * Created on first use by getDigitalIdentities.
	 */
	private ServiceDigitalIdentities digitalIdentities;

	public TrustedListPointer(OtherTSLPointerType impl, ITrustedList trustedList) {
		this.impl = impl;
		this.trustedList = trustedList;
	}

	/**
	 * @param filter
	 *            the certificate filter
	 * 
	 * @return False, if the filter asks for certificates with a private key.
	 */
	protected boolean accept(IX509CertificateFilter filter) {
		// Uses the same private-key rule as TrustedList.createCertificateProvider, so both refuse
		// such queries in the same way.
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			if ((selector.hasPrivateKey() != null) && selector.hasPrivateKey()) {
				return false;
			}

		}
		return true;
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// Compared by the certificates' equals against the merged identity list.
		return getCertificates().contains(certificate);
	}

	/**
	 * @return A List of all additional information in this Pointer
	 */
	protected List<AnyType> getAdditionalInformation() {
		// A missing additional-information element gives an empty list instead of null.
		AdditionalInformationType additionalInformation = getImpl()
				.getAdditionalInformation();
		if (additionalInformation == null) {
			return Collections.emptyList();
		}
		return additionalInformation.getTextualInformationOrOtherInformation();
	}

	/**
	 * Traverse over all AdditionalInformation and return the first matching element.
	 * 
	 * @param name
	 *            the qualified name to look for
	 * @return the value of the matching JAXB element, the matching DOM element, or null
	 */
	protected Object getAdditionalInformation(QName name) {

		// Scans entries in document order and returns the first match; content that is neither a
		// JAXB nor a DOM element, such as text, is skipped.
		for (AnyType object : getAdditionalInformation()) {
			for (Object element : object.getContent()) {
				if (element instanceof JAXBElement) {
					JAXBElement<?> jaxbElement = (JAXBElement<?>) element;
					if (name.equals(jaxbElement.getName())) {
						// For a JAXB element the value is returned, not the wrapper itself.
						return jaxbElement.getValue();
					}
					// A non-matching JAXB element skips the DOM check that follows.
					continue;
				}
				if (element instanceof Element) {

					Element domElement = (Element) element;
					// A DOM element is matched by its namespace and local name, and the element
					// itself is returned.
					QName elementQName = new QName(domElement.getNamespaceURI(),
							domElement.getLocalName());
					if (name.equals(elementQName)) {
						return element;
					}
				}

			}
		}
		return null;
	}

	@Override
	public List<IX509PublicKeyCertificate> getCertificates() {
		return getDigitalIdentities().getCertificates();
	}

	protected ServiceDigitalIdentities getDigitalIdentities() {
		if (digitalIdentities == null) {
			// Identities of all lists are merged in order; for example, lists with 1 and 2
			// identities give 3 entries.
			List<DigitalIdentityType> all = new ArrayList<>();

			// core list
			List<DigitalIdentityListType> serviceDigitalIdentities = getImpl()
					.getServiceDigitalIdentities().getServiceDigitalIdentity();
			for (DigitalIdentityListType digitalIdentityList : serviceDigitalIdentities) {
				all.addAll(digitalIdentityList.getDigitalId());
			}

			digitalIdentities = new ServiceDigitalIdentities(all, this);
		}
		return digitalIdentities;
	}

	public OtherTSLPointerType getImpl() {
		return impl;
	}

	@Override
	public String getLocation() {
		return getImpl().getTSLLocation();
	}

	/**
	 * 
	 * @return The mime Type of the provided trustedList or null, if not set.
	 */
	@Override
	public String getMimeType() {
		// Tries the additional-types namespace first and then the XAdES namespace; null only when
		// neither holds a MimeType element.
		Element element = (Element) getAdditionalInformation(new QName(
				"http://uri.etsi.org/02231/v2/additionaltypes#", "MimeType"));
		if (element == null) {
			element = (Element) getAdditionalInformation(new QName(
					"http://uri.etsi.org/01903/v1.3.2#", "MimeType"));
			if (element == null) {
				return null;
			}
		}
		return element.getTextContent();
	}

	@Override
	public PublicKey getPublicKey() {
		return getDigitalIdentities().getPublicKey();
	}

	@Override
	public byte[] getSubjectKeyIdentifier() {
		return getDigitalIdentities().getSubjectKeyIdentifier();
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return getDigitalIdentities().getSubjectX500Principal();
	}

	public ITrustedList getTrustedList() {
		return trustedList;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		// Requests for private keys get an empty iterator, since a pointer only carries public
		// certificates.
		if (!accept(filter)) {
			return Collections.emptyIterator();
		}
		// The filter is applied as the stream predicate, and the results are returned through the
		// IX509Certificate interface.
		return getCertificates().stream()
				.filter(filter)
				.map(cert -> (IX509Certificate) cert)
				.iterator();
	}

	@Override
	public String toString() {
		// Calls getMimeType, which scans the additional information each time.
		return "TrustedListPointer to " + getLocation() + " | type "
				+ getMimeType();
	}

}

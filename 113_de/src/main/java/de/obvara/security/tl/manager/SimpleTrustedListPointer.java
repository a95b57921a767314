/*
 * Pointer to a trusted list that is built by hand or from configuration. It holds a location, a
 * MIME type and the certificates used to validate the list, and reports null for public key, key
 * identifier and subject principal. configure sets location and MIME type from attributes, keeping
 * the current values when an attribute is absent. It then adds each configured certificate,
 * decoded from Base64.
 */
package de.obvara.security.tl.manager;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * A helper class to build a pointer instance manually.
 */
public class SimpleTrustedListPointer
    implements ITrustedListPointer, IElementConfigurable {
	private String location;
	private String mimeType;
	/**
	 * Certificates accumulate in the order added, with no duplicate check.
	 */
	private final List<IX509PublicKeyCertificate> certificates = new ArrayList<>();

	public SimpleTrustedListPointer() {
		// bean constructor
	}

	public SimpleTrustedListPointer(String location, String mimeType) {
		this.location = location;
		this.mimeType = mimeType;
	}

	public void addCertificate(IX509PublicKeyCertificate certificate) {
		certificates.add(certificate);
	}

	public void addCertificate(String base64EncodedCert)
	    throws IOException, CertificateException {
		// The Base64 text must hold an encoded X.509 public-key certificate. Decoding and parsing
		// errors propagate to the caller.
		byte[] bCert = Base64.decode(base64EncodedCert);
		IX509PublicKeyCertificate certificate = X509CertificateFactory.get()
				.createPublicKeyCertificate(new ByteArrayInputStream(bCert));
		addCertificate(certificate);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// The current value is the default, so a missing attribute keeps whatever the constructor
		// or a setter set earlier.
		setLocation(element.attributeValue("location", getLocation()));
		setMimeType(element.attributeValue("mimeType", getMimeType()));
		IElement eCertificates = element.element("certificates");
		if (eCertificates != null) {
			// noinspection unchecked
			Iterator<IElement> i = eCertificates.elementIterator("certificate");
			while (i.hasNext()) {
				IElement eCertificate = i.next();
				String certificate = eCertificate.attributeValue("value", null);
				try {
					addCertificate(certificate);
				} catch (CertificateException | IOException e) {
					// The first bad certificate aborts configuration. Certificates added before it
					// stay in the list.
					throw new ConfigurationException(e);
				}
			}
		}
	}

	@Override
	public List<IX509PublicKeyCertificate> getCertificates() {
		// Returns a copy, so callers cannot change this pointer's certificate list.
		return new ArrayList<>(certificates);
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public PublicKey getPublicKey() {
		// not available for this pointer type
		return null;
	}

	@Override
	public byte[] getSubjectKeyIdentifier() {
		// not available for this pointer type
		return null;
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		// not available for this pointer type
		return null;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}

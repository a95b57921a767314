/*
 * Serves certificate lookups and membership tests from a collection held by reference. Two
 * indices, one by subject and one by a hash of the subject key identifier, are built together on
 * first use by either index getter. This class never rebuilds them, so later changes to the
 * collection do not reach them. When the filter is a selector, lookups narrow the candidates
 * through an index and then let CertificateTools apply the full filter. Listeners are held in an
 * EventDispatcher that exists only while at least one listener is registered.
 */
package de.obvara.security.certificate.common;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEROctetString;

/**
 * ICertificateProvider implementation based on a collection of certificates.
 * 
 */
public class CollectionCertificateProvider implements ICertificateProvider {
	private Collection<? extends IX509Certificate> certificates;

	/**
	 * An index of the certificates by keyIdentifier
	 */
	private Map<Integer, Set<IX509Certificate>> keyIdentifierToCertificate;

	/**
	 * An index of the certificates belonging to a subject.
	 */
	private Map<Object, Set<IX509Certificate>> subjectToCertificate;

	/**
	 * Null while no listener is registered; addNotificationListener creates it, and it is dropped
	 * when the last listener is removed.
	 */
	private EventDispatcher dispatcher;

	public CollectionCertificateProvider(
			Collection<? extends IX509Certificate> certificates) {
		super();
		this.certificates = certificates;
	}

	public void addNotificationListener(EventType type, INotificationListener listener) {
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(type, listener);
	}

	public boolean containsCertificate(IX509Certificate certificate) {
		if (certificate == null) {
			return false;
		}
		Object key = getSubjectKey(certificate);
		Set candidates = null;
		// Certificates without a subject key are not in the subject index, so they are matched by
		// scanning a copy of the whole collection.
		if (key == null) {
			candidates = new HashSet(certificates);
		} else {
			candidates = getSubjectToCertificate().get(key);
		}
		if ((candidates == null) || candidates.isEmpty()) {
			return false;
		}
		for (Iterator i = candidates.iterator(); i.hasNext();) {
			IX509Certificate candidate = (IX509Certificate) i.next();
			if (certificate.equals(candidate)) {
				return true;
			}
		}
		return false;
	}

	protected void createIndices() {
		subjectToCertificate = new HashMap<Object, Set<IX509Certificate>>();
		keyIdentifierToCertificate = new HashMap<Integer, Set<IX509Certificate>>();
		for (Iterator i = certificates.iterator(); i.hasNext();) {
			IX509Certificate certificate = (IX509Certificate) i.next();
			createIndices(certificate);
		}
	}

	/**
	 * A certificate with no subject key gets no subject entry. One without a subject key
	 * identifier, or whose encoding throws IOException, gets no key-identifier entry; the
	 * exception is swallowed and the certificate stays out of that index.
	 */
	protected void createIndices(IX509Certificate certificate) {
		Object subject = getSubjectKey(certificate);
		if (subject != null) {
			Set<IX509Certificate> subjectSet = subjectToCertificate.get(subject);
			if (subjectSet == null) {
				subjectSet = new HashSet<IX509Certificate>();
				subjectToCertificate.put(subject, subjectSet);
			}
			subjectSet.add(certificate);
		}
		try {
			byte[] id = CertificateTools.getSubjectKeyIdentifier(certificate);
			if (id != null) {
				// The index key is the hash of the identifier wrapped as a DER OCTET STRING, not
				// of the raw identifier bytes; different identifiers with equal hashes share one
				// set.
				id = ASN1Tools.toByteArray(new ASN1Encodable[] { new DEROctetString(id) });
				Integer key = Integer.valueOf(Arrays.hashCode(id));
				Set<IX509Certificate> idSet = keyIdentifierToCertificate.get(key);
				if (idSet == null) {
					idSet = new HashSet<IX509Certificate>();
					keyIdentifierToCertificate.put(key, idSet);
				}
				idSet.add(certificate);
			}
		} catch (IOException e) {
		}
	}

	protected Map<Integer, Set<IX509Certificate>> getKeyIdentifierToCertificate() {
		if (keyIdentifierToCertificate == null) {
			createIndices();
		}
		return keyIdentifierToCertificate;
	}

	public Object getSubjectKey(IX509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		if (certificate instanceof IX509AttributeCertificate) {
			return ((IX509AttributeCertificate) certificate).getSubject();
		} else {
			return certificate.getSubjectX500Principal();
		}
	}

	public Map<?, Set<IX509Certificate>> getSubjectToCertificate() {
		if (subjectToCertificate == null) {
			createIndices();
		}
		return subjectToCertificate;
	}

	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		Collection<? extends IX509Certificate> candidates = null;
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			if (selector.getSubjectKeyIdentifier() != null) {
				// The selector's identifier bytes are hashed as given, so they find an entry only
				// if they equal the OCTET STRING encoding used when indexing.
				Integer key = Integer.valueOf(Arrays.hashCode(selector.getSubjectKeyIdentifier()));
				candidates = getKeyIdentifierToCertificate().get(key);
			}
			// When the selector has both a subject and a key identifier, the subject index result
			// overwrites the key-identifier candidates.
			if (selector.getSubject() != null) {
				candidates = getSubjectToCertificate().get(selector.getSubject());
			}
		}
		// With no usable index hit (a non-selector filter, no criteria, or no matching entry), the
		// search falls back to all certificates.
		if (candidates == null) {
			candidates = certificates;
		}
		return CertificateTools.selectCertificates(filter, candidates);
	}

	public void removeNotificationListener(EventType type, INotificationListener listener) {
		if (dispatcher == null) {
			return;
		}
		dispatcher.removeNotificationListener(type, listener);
		if (dispatcher.isEmpty()) {
			dispatcher = null;
		}
	}

	protected void triggerChanged() {
		if (dispatcher == null) {
			return;
		}
		// Listeners receive an AttributeChangedEvent with an empty attribute name and null old and
		// new values.
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "", null, null));
	}
}

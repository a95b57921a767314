/*
 * Holds a set of certificate choices in an ASN1SetHolder and finds certificates in it. Each
 * element is decoded on access: untagged elements as X.509 certificates, tagged ones as attribute
 * or unknown certificates by tag number. Only key certificates come back from get, so getAll and
 * the lookups skip the other kinds. The lookups by issuer and serial or by subject key identifier
 * return the first match or null.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SetHolder;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.Certificate;
import de.obvara.asn1.x509.CommonCertificate;
import de.obvara.asn1.x509.UnknownCertificate;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * Collect all certificates used with CMS.
 * 
 */
public class CertificateSet extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<CertificateSet> {

		@Override
		protected CertificateSet basicCreate(ASN1Encodable object)
				throws ObjectCreationException {
			// this might be a wrong conversion... correct it
			ASN1Primitive p = object.toASN1Primitive();
			// If the primitive is iterable and its first element is also iterable, that first
			// element's primitive is checked for being tagged or an INTEGER. In that case the
			// input is wrapped in an ASN1SetHolder; otherwise it is passed on as is.
			if (p instanceof org.bouncycastle.util.Iterable) {
				Iterator<ASN1Encodable> it = ((org.bouncycastle.util.Iterable) p).iterator();
				if (it.hasNext()) {
					ASN1Encodable obj = it.next();
					if (obj instanceof org.bouncycastle.util.Iterable) {
						it = ((org.bouncycastle.util.Iterable) p).iterator();
						if (it.hasNext()) {
							obj = it.next();
							p = obj.toASN1Primitive();
							if ((p instanceof ASN1TaggedObject) || (p instanceof ASN1Integer)) {
								// well here we already have a CertificateSet
								return super.basicCreate(ASN1SetHolder.with(object));
							}
						}
					}
				}
			}
			return super.basicCreate(object);
		}

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// New sets start with an ASN1SetHolder.
			return new ASN1SetHolder();
		}
	}

	static public final Factory FACTORY = new Factory();

	public void add(CommonCertificate cert) {
		getValueHolder().addChild(cert);
	}

	public void addAll(List<? extends CommonCertificate> certificates) {
		for (CommonCertificate cert : certificates) {
			add(cert);
		}
	}

	protected CommonCertificate basicGet(int index) {
		ASN1ValueHolder o = getValueHolder().getChild(index);
		// Untagged elements, and a null holder, go to the X.509 certificate factory.
		if ((o == null) || !o.isTagged()) {
			return Certificate.FACTORY.create(o);
		} else {
			// TODO support choice in asn1schema
			ASN1TaggedHolder to = (ASN1TaggedHolder) o;
			// The tag is treated as not explicit before getChild is read.
			to.setExplicit(false);
			// Tags 1 and 2 decode as attribute certificates; tags 0, 3 and any other tag decode as
			// UnknownCertificate.
			switch (to.getTagNo()) {
			case 0:
				return UnknownCertificate.FACTORY.create(to.getChild());
			case 1:
				return AttributeCertificate.FACTORY.create(to.getChild());
			case 2:
				return AttributeCertificate.FACTORY.create(to.getChild());
			case 3:
				return UnknownCertificate.FACTORY.create(to.getChild());
			default:
				return UnknownCertificate.FACTORY.create(to.getChild());
			}
		}
	}

	public CertificateSet copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public Certificate get(int index) {
		CommonCertificate cert = basicGet(index);
		// Attribute and unknown certificates are not key certificates, so they yield null here.
		if ((cert == null) || !cert.isKeyCertificate()) {
			return null;
		} else {
			return (Certificate) cert;
		}
	}

	public List<Certificate> getAll() {
		// The empty case returns an immutable empty list.
		if (size() < 1) {
			return Collections.emptyList();
		}
		List<Certificate> result = new ArrayList<Certificate>(size());
		for (int i = 0; i < size(); i++) {
			Certificate cert = get(i);
			if (cert != null) {
				result.add(cert);
			}
		}
		return result;
	}

	public List<Certificate> getAllExcept(SignerIdentifier signerID) {
		List<Certificate> all = getAll();
		Certificate signerCert = getCertificate(signerID);
		// This removes the first element equal to the signer's certificate. If the signer is not
		// found, the result is simply what getAll returned.
		all.remove(signerCert);
		return all;
	}

	public Certificate getCertificate(IssuerAndSerialNumber issuerAndSerial) {
		for (int i = 0; i < size(); i++) {
			Certificate cert = get(i);
			if (cert != null) {
				if (cert.matches(issuerAndSerial)) {
					return cert;
				}
			}
		}
		return null;
	}

	public Certificate getCertificate(SignerIdentifier sid) {
		// The issuer-and-serial form is tried first, and the subject key identifier is used only
		// when that is absent. Null is returned when neither is set.
		if (sid.getIssuerAndSerialNumber() != null) {
			return getCertificate(sid.getIssuerAndSerialNumber());
		}
		if (sid.getSubjectKeyIdentifier() != null) {
			return getCertificate(sid.getSubjectKeyIdentifier());
		}
		return null;
	}

	public Certificate getCertificate(SubjectKeyIdentifier subjectKeyIdentifier) {
		for (int i = 0; i < size(); i++) {
			Certificate cert = get(i);
			if (cert != null) {
				if (cert.matches(subjectKeyIdentifier)) {
					return cert;
				}
			}
		}
		return null;
	}

	public boolean isTypeAttributeCertificateV1Present() {
		// Each presence check asks getNextTagged(0, n), with n being 1, 2 or 3 across these
		// methods; a null answer means absent.
		return getValueHolder().getNextTagged(0, 1) != null;
	}

	public boolean isTypeAttributeCertificateV2Present() {
		return getValueHolder().getNextTagged(0, 2) != null;
	}

	public boolean isTypeOtherPresent() {
		return getValueHolder().getNextTagged(0, 3) != null;
	}

	@Override
	public int size() {
		// The count includes every element, even those that get returns as null.
		return getValueHolder().size();
	}
}

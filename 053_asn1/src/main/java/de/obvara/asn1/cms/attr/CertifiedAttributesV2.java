package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.AttributeCertificate;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of attribute certificates, each held in an explicit [0] tag.
 */
public class CertifiedAttributesV2 extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<CertifiedAttributesV2> {
	}

	public final static Factory FACTORY = new Factory();

	/**
	 * Add a new attribute certificate to this collection of certified
	 * attributes.
	 * 
	 * @param attributeCertificate
	 *            the attribute certificate
	 */
	public void addAttributeCertificate(AttributeCertificate attributeCertificate) {
		// Each certificate is wrapped in an explicit [0] tag; getAttributeCertificates only
		// returns children tagged 0.
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 0,
				attributeCertificate);
		getValueHolder().addChild(tagged);
	}

	protected List<ASN1ValueHolder> getAllTaggedUntag(int tag, boolean explicit) {
		List<ASN1ValueHolder> result = new ArrayList<ASN1ValueHolder>();
		for (int i = 0; i < getValueHolder().size(); i++) {
			// Every child is assumed to be tagged; an untagged child makes this cast fail.
			ASN1TaggedHolder vh = (ASN1TaggedHolder) getValueHolder()
					.getChild(i);
			// Forces explicit reading whatever the arguments say, so the wrapped value is returned
			// as the child itself.
			vh.setExplicit(true);
			if (vh.getTagNo() == tag) {
				result.add(vh.getChild());
			}
		}
		return result;
	}

	/**
	 * Return all attribute certificates in this collection.
	 * 
	 * @return all attribute certificates in this collection
	 */
	public List<AttributeCertificate> getAttributeCertificates() {
		List<AttributeCertificate> result = new ArrayList<AttributeCertificate>();
		for (ASN1ValueHolder vh : getAllTaggedUntag(0, true)) {
			result.add(AttributeCertificate.FACTORY.create(vh));
		}
		return result;
	}
}

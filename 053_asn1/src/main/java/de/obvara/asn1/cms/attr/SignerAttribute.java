/*
 * Models a SignerAttribute as a flat SEQUENCE of explicitly tagged choices, where [0] carries
 * claimed Attributes and [1] carries an AttributeCertificate. Adding appends a new tagged element,
 * so entries keep insertion order and both kinds may repeat or interleave. Reading scans every
 * child with getAllTaggedUntag, keeps those with the wanted tag and wraps each content with the
 * matching factory.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.asn1.x509.attr.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <pre>
 *   SignerAttribute ::= SEQUENCE OF CHOICE {
 *      claimedAttributes   [0] ClaimedAttributes,
 *      certifiedAttributes [1] CertifiedAttributes }
 * </pre>
 */
public class SignerAttribute extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignerAttribute> {
	}

	public static final Factory FACTORY = new Factory();

	public void addCertifiedAttributes(AttributeCertificate certifiedAttributes) {
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 1,
				certifiedAttributes);
		getValueHolder().addChild(tagged);
	}

	public void addClaimedAttributes(Attributes claimedAttributes) {
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 0,
				claimedAttributes);
		getValueHolder().addChild(tagged);
	}

	/**
	 * Every child is cast to ASN1TaggedHolder and set explicit before its tag is compared; for
	 * children [0], [1], [0], asking for tag 0 returns the contents of the first and third.
	 */
	protected List<ASN1ValueHolder> getAllTaggedUntag(int tag, boolean explicit) {
		List<ASN1ValueHolder> result = new ArrayList<ASN1ValueHolder>();
		for (int i = 0; i < getValueHolder().size(); i++) {
			ASN1TaggedHolder vh = (ASN1TaggedHolder) getValueHolder().getChild(
					i);
			vh.setExplicit(true);
			if (vh.getTagNo() == tag) {
				result.add(vh.getChild());
			}
		}
		return result;
	}

	public List<AttributeCertificate> getCertifiedAttributes() {
		List<AttributeCertificate> result = new ArrayList<AttributeCertificate>();
		for (ASN1ValueHolder vh : getAllTaggedUntag(1, true)) {
			result.add(AttributeCertificate.FACTORY
					.create(vh));
		}
		return result;
	}

	public List<Attributes> getClaimedAttributes() {
		List<Attributes> result = new ArrayList<Attributes>();
		for (ASN1ValueHolder vh : getAllTaggedUntag(0, true)) {
			result.add(Attributes.FACTORY.create(vh));
		}
		return result;
	}
}

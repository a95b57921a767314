/*
 * Collects revocation entries of two kinds in one holder: untagged children are CertificateLists,
 * and children under an implicit tag 1 are OtherRevocationInfoFormat records. Adding an entry
 * wraps it the matching way. The two list getters split the children back out by that tagging and
 * keep their order.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.crl.CertificateList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The RevocationInfoChoices
 * 
 */
public class RevocationInfoChoices extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<RevocationInfoChoices> {
	}

	static final public Factory FACTORY = new Factory();

	public void add(CertificateList certificateList) {
		getValueHolder().addChild(certificateList);
	}

	public void add(OtherRevocationInfoFormat otherRevocationInfoFormat) {
		// Passing false builds a non-explicit tag 1, which is the marker that
		// getOtherRevocationInfo and isTypeOtherPresent look for.
		getValueHolder().addChild(new ASN1TaggedHolder(false, 1, otherRevocationInfoFormat));
	}

	public RevocationInfoChoices copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	/**
	 * Return all {@link CertificateList} contained in this set
	 */
	public List<CertificateList> getCertificateLists() {
		List<CertificateList> result = new ArrayList<CertificateList>();
		for (int i = 0; i < getValueHolder().size(); i++) {
			ASN1ValueHolder child = getValueHolder().getChild(i);
			// Tagged children are other formats and are skipped here.
			if (!child.isTagged()) {
				result.add(CertificateList.FACTORY.create(child));
			}
		}
		return result;
	}

	/**
	 * Return all {@link OtherRevocationInfoFormat} contained in this set
	 */
	public List<OtherRevocationInfoFormat> getOtherRevocationInfo() {
		List<OtherRevocationInfoFormat> result = new ArrayList<OtherRevocationInfoFormat>();
		for (int i = 0; i < getValueHolder().size(); i++) {
			ASN1ValueHolder child = getValueHolder().getChild(i);
			if (child.isTagged()) {
				ASN1TaggedHolder tagged = (ASN1TaggedHolder) child;
				if (tagged.getTagNo() == 1) {
					// This marks the stored holder as non-explicit in place, so the change stays
					// in this object after the call returns.
					tagged.setExplicit(false);
					result.add(OtherRevocationInfoFormat.FACTORY.create(tagged.getChild()));
				}
			}
		}
		return result;
	}

	public boolean isTypeOtherPresent() {
		return getValueHolder().getNextTagged(0, 1) != null;
	}
}

/*
 * Reads a description sequence whose child 0 is an OID naming the description type, followed by
 * optional context-tagged fields. Each optional getter calls getNextTaggedGetChild with the
 * field's tag number from 1 to 7 and treats a null result as absent. getTermsOfUsage uses the
 * description type to decide whether the tag-5 content is text or bytes. toString prints every
 * field in schema order.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.ASN1String;

/**
 * <pre>SEQUENCE {
 *   descriptionType           OBJECT IDENTIFIER,
 *   issuerName            [1] UTF8String OPTIONAL,
 *   issuerURL             [2] UTF8String OPTIONAL,
 *   subjectName           [3] UTF8String OPTIONAL,
 *   subjectURL            [4] UTF8String OPTIONAL,
 *   termsOfUsage          [5] EXPLICIT CHOICE OF
 *       c1       [1] UTF8String,      -- id-eid-DescriptionType::pDS1
 *       c2       [2] UTF8String,      -- id-eid-DescriptionType::pDS2
 *       asn1     [3] OCTET STRING,    -- id-eid-DescriptionType::pDS3
 * 
 *   redirectURL           [6] UTF8String OPTIONAL,
 *   commCertificates      [7] EXPLICIT SEQUENCE OF OCTET STRING OPTIONAL
 * }</pre>
 * 
 */
public class CertificateDescription extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CertificateDescription> {
	}

	public static final CertificateDescription.Factory FACTORY = new CertificateDescription.Factory();

	public List<byte[]> getCommCertificates() {
		// The absent case returns Collections.emptyList(), which is immutable, while the present
		// case returns a new modifiable ArrayList.
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 7, true);
		if (temp == null) {
			return Collections.emptyList();
		}
		List<byte[]> result = new ArrayList<byte[]>();
		for (int i = 0; i < temp.size(); i++) {
			ASN1ValueHolder child = temp.getChild(i);
			// Each child of the tag-7 sequence must be an OCTET STRING, and its octets are added
			// in encoding order.
			result.add(child.toDEROctetString().getOctets());
		}
		return result;
	}

	public String getDescriptionType() {
		// Child 0 is always read as the OID, so the sequence must start with it. The dotted string
		// returned here is what getTermsOfUsage compares against.
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	public String getIssuerName() {
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 1, true);
		if (temp == null) {
			return null;
		}
		// The tagged content must be an ASN.1 string type, or the cast throws ClassCastException.
		// The same holds for the other string getters below.
		return ((ASN1String) temp.toASN1Primitive()).getString();
	}

	public String getIssuerURL() {
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 2, true);
		if (temp == null) {
			return null;
		}
		return ((ASN1String) temp.toASN1Primitive()).getString();
	}

	public String getRedirectURL() {
		// Tag 6 holds the redirect URL.
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 6, true);
		if (temp == null) {
			return null;
		}
		return ((ASN1String) temp.toASN1Primitive()).getString();
	}

	public String getSubjectName() {
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 3, true);
		if (temp == null) {
			return null;
		}
		return ((ASN1String) temp.toASN1Primitive()).getString();
	}

	public String getSubjectURL() {
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 4, true);
		if (temp == null) {
			return null;
		}
		return ((ASN1String) temp.toASN1Primitive()).getString();
	}

	public Object getTermsOfUsage() {
		ASN1ValueHolder temp = getValueHolder().getNextTaggedGetChild(0, 5, true);
		if (temp == null) {
			return null;
		}
		// The description type selects the CHOICE branch. The types ending in .1 and .2 give a
		// String and .3 gives the raw octets. Any other type gives null even when tag 5 is
		// present.
		if ("0.4.0.127.0.7.3.1.3.1.1".equals(getDescriptionType())) {
			return ((ASN1String) temp.toASN1Primitive()).getString();
		} else if ("0.4.0.127.0.7.3.1.3.1.2".equals(getDescriptionType())) {
			return ((ASN1String) temp.toASN1Primitive()).getString();
		} else if ("0.4.0.127.0.7.3.1.3.1.3".equals(getDescriptionType())) {
			return temp.toDEROctetString().getOctets();
		}
		return null;
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendMember("descriptionType", getDescriptionType(), null);
		printer.appendMember("issuerName", getIssuerName(), null);
		printer.appendMember("issuerURL", getIssuerURL(), null);
		printer.appendMember("subjectName", getSubjectName(), null);
		printer.appendMember("subjectURL", getSubjectURL(), null);
		printer.appendMember("termsOfUsage", getTermsOfUsage(), null);
		printer.appendMember("redirectURL", getRedirectURL(), null);
		// Absent certificates print as an empty list rather than null.
		printer.appendMember("commCertificates", getCommCertificates(), null);
	}
}

/*
 * Reads and edits a SignedData sequence by position. Children 0 to 2 are the version, the digest
 * algorithms and the encapsulated content. They are followed by optional tag 0 certificates,
 * optional tag 1 crls and then the signer infos. Because the optional entries shift later
 * positions, the setters first check which tagged entries exist and compute the index from that.
 * setVersionAccordingToContent reads the stored parts and writes a version derived from them, so
 * it should run after the content has been filled in.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.io.IOException;

/**
 * The SignedData.
 * 
 */
public class SignedData extends CMSContent {
	static public class Factory extends CMSContent.Factory<SignedData> {
		public Factory() {
		}

		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.equals(OID)) {
				return true;
			}
			return super.isFactoryFor(oid);
		}
	}

	static final public Factory FACTORY = new Factory();

	static public final String OID = "1.2.840.113549.1.7.2";

	/**
	 * Create a full copy.
	 * 
	 * @throws IOException
	 */
	public SignedData copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public CertificateSet getCertificates() {
		// Looks from index 3 for a child with tag 0 and passes the result to the factory.
		ASN1ValueHolder object = getValueHolder().getNextTaggedGetChild(3, 0, false);
		return CertificateSet.FACTORY.create(object);
	}

	public RevocationInfoChoices getCrls() {
		return RevocationInfoChoices.FACTORY.create(getValueHolder().getNextTaggedGetChild(3, 1, false));
	}

	public DigestAlgorithmIdentifiers getDigestAlgorithms() {
		return DigestAlgorithmIdentifiers.FACTORY.create(getValueHolder().getChild(1));
	}

	public EncapsulatedContentInfo getEncapContentInfo() {
		return EncapsulatedContentInfo.FACTORY.create(getValueHolder().getChild(2));
	}

	public SignerInfos getSignerInfos() {
		// The signer infos are the first untagged child from index 3 on, which comes after any
		// tagged certificates and crls.
		return SignerInfos.FACTORY.create(getValueHolder().getNextNotTagged(3));
	}

	private boolean isCertificatesExistent() {
		ASN1ValueHolder o = getValueHolder().getNextTagged(3, 0);
		return o != null;
	}

	private boolean isCrlsExistent() {
		ASN1ValueHolder o = getValueHolder().getNextTagged(3, 1);
		return o != null;
	}

	public void setCertificates(CertificateSet certificates) {
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(false, 0, certificates);
		if (isCertificatesExistent()) {
			getValueHolder().setChild(3, tagged);
		} else {
			// When no certificates exist yet, the entry is inserted at index 3, which pushes any
			// crls and the signer infos one place back.
			getValueHolder().insertChild(3, tagged);
		}
	}

	public void setCrls(RevocationInfoChoices crls) {
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(false, 1, crls);

		// For example, crls go to index 4 when certificates are present and to index 3 when they
		// are not.
		int index = 3;
		if (isCertificatesExistent()) {
			index = index + 1;
		}

		if (isCrlsExistent()) {
			getValueHolder().setChild(index, tagged);
		} else {
			getValueHolder().insertChild(index, tagged);
		}
	}

	public void setDigestAlgorithms(DigestAlgorithmIdentifiers destDigAlgoIds) {
		getValueHolder().setChild(1, destDigAlgoIds);
	}

	public void setEncapContentInfo(ContentInfo encap) {
		getValueHolder().setChild(2, encap);
	}

	public void setSignerInfos(SignerInfos signerInfos) {
		int index = 3;
		if (isCertificatesExistent()) {
			index = index + 1;
		}

		if (isCrlsExistent()) {
			index = index + 1;
		}

		// For example, with both certificates and crls present, the signer infos are at 3 + 1 + 1
		// = 5.
		getValueHolder().setChild(index, signerInfos);
	}

	/**
	 * Version is set to 1, 3, 4 or 5 depending on the content.
	 */
	public void setVersionAccordingToContent() {
		// The checks run in order and the first match wins. For example, certificates holding an
		// attribute certificate v2 but no other type give version 4. If nothing matches and the
		// content type is data, the version stays 1.
		int version = 1;
		if (getCertificates() != null && getCertificates().isTypeOtherPresent()) {
			version = 5;
		} else if (getCrls() != null && getCrls().isTypeOtherPresent()) {
			version = 5;
		} else if (getCertificates() != null && getCertificates().isTypeAttributeCertificateV2Present()) {
			version = 4;
		} else if (getCertificates() != null && getCertificates().isTypeAttributeCertificateV1Present()) {
			version = 3;
		} else if (getSignerInfos() != null && getSignerInfos().isAnySignerInfoVersion(3)) {
			version = 3;
		} else {
			if (getEncapContentInfo() != null) {
				if (!getEncapContentInfo().isContentTypeData()) {
					version = 3;
				}
			}
		}
		setVersion(Version.create(version));
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendMember("version", getValueHolder().getChild(0), null);
		printer.appendMember("digestAlgorithms", getDigestAlgorithms(), null);
		printer.appendMember("encapContentInfo", getEncapContentInfo(), null);
	}
}

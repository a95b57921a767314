/*
 * Merges signer infos and certificates from a signed-data CMS into the signed data of the CMS held
 * by the extender, changing that target in place; a source of any other content type is rejected.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.SignedData;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.SignerInfos;
import de.obvara.asn1.x509.Certificate;

public class CMSExtender {

	private final CMS cms;

	public CMSExtender(CMS cms) {
		this.cms = cms;
	}

	public void addSignatures(CMS source) {
		if (!source.isSignedData()) {
			throw new IllegalArgumentException(
					"invalid cms content type: " + source.getContentTypeId());
		}
		addSignatures(source.getSignedData(), getCms().getSignedData());
	}

	/**
	 * Signer infos are appended without any duplicate check. Certificates are appended to an
	 * existing target set, or the source set itself becomes the target's set when the target has
	 * none. A null on either side makes the call a no-op.
	 */
	protected void addSignatures(SignedData source, SignedData target) {
		if (source == null || target == null) {
			return;
		}
		SignerInfos sourceSignerInfos = source.getSignerInfos();
		SignerInfos targetSignerInfos = target.getSignerInfos();
		for (int i = 0; i < sourceSignerInfos.size(); i++) {
			SignerInfo signerInfo = sourceSignerInfos.get(i);
			targetSignerInfos.add(signerInfo);
		}
		CertificateSet sourceCertificates = source.getCertificates();
		if (sourceCertificates == null) {
			return;
		}
		CertificateSet targetCertificates = target.getCertificates();
		if (targetCertificates == null) {
			target.setCertificates(sourceCertificates);
			return;
		}
		for (int i = 0; i < sourceCertificates.size(); i++) {
			Certificate certificate = sourceCertificates.get(i);
			targetCertificates.add(certificate);
		}
		// Writes the extended set back to the target after the additions.
		target.setCertificates(targetCertificates);
	}

	public CMS getCms() {
		return cms;
	}

}

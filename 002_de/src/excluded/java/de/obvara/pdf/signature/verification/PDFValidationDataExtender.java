/*
 * Writes extended validation data into the document security store of the PDF that a signature
 * belongs to: CRLs first, then OCSP responses, then certificates. A developer extension is
 * recorded only when the store reports that something new was added. extend overrides the
 * CommonValidationDataExtender hook for PDF signature container entries.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.signature.common.PDExtensionTools;
import de.obvara.security.app.signature.CommonValidationDataExtender;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;

public class PDFValidationDataExtender
		extends CommonValidationDataExtender<PDFSignatureContainerEntry> {

	public PDFValidationDataExtender() {
		super();
	}

	@Override
	protected void extend(
		PDFSignatureContainerEntry signatureEntry,
		IExtendedValidationData validationData) throws IOException {
		PDSignature pdSignature = signatureEntry.getPDSignature();
		PDDocument doc = pdSignature.getDoc();
		PDFDocumentSecurityStore dss = PDFDocumentSecurityStore.get(doc);
		// The flag collects results with |=, so a single add that returns true marks the store as
		// modified. For example, two CRLs already present plus one new certificate still give
		// true.
		boolean changed = false;

		IX509CRL[] crls = validationData.getCRLs();
		for (IX509CRL crl : crls) {
			changed |= dss.addCRL(crl);
		}
		IOCSPResponse[] responses = validationData.getOCSPResponses();
		for (IOCSPResponse response : responses) {
			changed |= dss.addOCSPResponse(response);
		}
		IX509PublicKeyCertificate[] certs = validationData.getCertificates();
		for (IX509PublicKeyCertificate certificate : certs) {
			changed |= dss.addCertificate(certificate);
		}
		// Skipping the update when nothing was added means that storing the same data again leaves
		// the document's extensions untouched.
		if (changed) {
			PDExtensionTools.updateDeveloperExtensions(doc, "1.7",
					5);
		}
	}
}

/*
 * Adds every CRL, OCSP response and certificate from the validation data to the document security
 * store of the signature's document. When the store reports a change, it also updates the
 * document's developer extensions with the values "1.7" and 5. The forEach lambdas cannot throw
 * the checked IOException, so each one wraps it, and the outer catch unwraps the first IOException
 * from the chain and rethrows it.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.app.signature.CommonValidationDataExtender;
import de.obvara.security.method.pdf.common.PDExtensionTools;
import de.obvara.security.method.pdf.signature.PDFDocumentSecurityStore;
import de.obvara.security.method.pdf.signature.PDFSignatureContainerEntry;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.exception.ExceptionTools;

import java.io.IOException;

/**
 * Extends the signature with all available validation data.
 *
 */
public class PDFValidationDataExtender extends CommonValidationDataExtender<PDFSignatureContainerEntry> {

	@Override
	protected void extend(PDFSignatureContainerEntry entry, IExtendedValidationData validationData)
			throws IOException {
		PDDocument pdDoc = entry.getPDSignature().getDoc();
		PDFDocumentSecurityStore dss = PDFDocumentSecurityStore.get(pdDoc);
		// A failure stops the remaining additions; items added before the failure stay in the
		// store.
		try {
			validationData.getCRLs().forEach(crl -> {
				try {
					dss.addCRL(crl);
				} catch (IOException ex) {
					throw ExceptionTools.wrapTyped(ex, IOException.class);
				}
			});

			validationData.getOCSPResponses().forEach(ocsp -> {
				try {
					dss.addOCSPResponse(ocsp);
				} catch (IOException ex) {
					throw ExceptionTools.wrapTyped(ex, IOException.class);
				}
			});

			validationData.getCertificates().forEach(certificate -> {
				try {
					dss.addCertificate(certificate);
				} catch (IOException ex) {
					throw ExceptionTools.wrapTyped(ex, IOException.class);
				}
			});
		} catch (Exception e) {
			throw ExceptionTools.unwrapTypedFromChain(e, IOException.class);
		}

		// The extensions are updated only when the store changed, so adding nothing leaves the
		// document untouched.
		if (dss.isChanged()) {
			PDExtensionTools.updateDeveloperExtensions(pdDoc, "1.7", 5); //$NON-NLS-1$
		}
	}
}

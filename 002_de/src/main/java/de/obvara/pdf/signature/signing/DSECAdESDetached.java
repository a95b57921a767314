/*
 * Creates CAdES-detached signature encoders on the shared CMS signing path. It differs from its
 * base only in its sub-filter name and in how it prepares the document: it raises the catalog
 * version to at least 1.7 and updates the developer extensions with the arguments "1.7" and 2.
 */
package de.obvara.pdf.signature.signing;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.method.pdf.common.PDExtensionTools;
import de.obvara.security.method.pkcs7.signing.IPKCS7Signer;
import de.obvara.tools.digest.IDigester;

/**
 * The
 * {@link DSECAdESDetached}
 * class creates embedded CAdES signatures
 */
public class DSECAdESDetached extends DSECMSBased {

	private class StoreSignatureField extends StoreSignatureFieldCMSBased {

		private final COSName CN_ETSI_CADES_DETACHED = COSName
				.constant("ETSI.CAdES.detached");

		public StoreSignatureField() {
			super();
		}

		public StoreSignatureField(COSName fieldFilterName) {
			super(fieldFilterName);
		}

		@Override
		public COSName getSubFilterName() {
			return CN_ETSI_CADES_DETACHED;
		}

	}

	public DSECAdESDetached(IDigester digester, IPKCS7Signer pkcs7Signer) {
		super(digester, pkcs7Signer);
	}

	@Override
	protected void basicInitializeDocument(PDDocument pdDocument) {
		super.basicInitializeDocument(pdDocument);
		updateDocumentVersion(pdDocument);
		PDExtensionTools.updateDeveloperExtensions(pdDocument, "1.7", 2);
	}

	@Override
	protected StoreSignatureFieldCMSBased createStoreSignatureField(
			COSName fieldFilterName) {
		return new StoreSignatureField(fieldFilterName);
	}

	protected void updateDocumentVersion(PDDocument pdDocument) {
		NumericVersion version = new NumericVersion(
				pdDocument.getCatalog().getVersion());
		// Versions below 1.7 are raised and all others are kept: "1.4" has major 1 and minor 4, so
		// it becomes "1.7", while "1.7" and "2.0" stay unchanged.
		if (version.getMajor() < 1
				|| version.getMajor() == 1 && version.getMinor() < 7) {
			// Document has older version than PDF 1.7
			pdDocument.getCatalog().setVersion("1.7");
		}
	}

}

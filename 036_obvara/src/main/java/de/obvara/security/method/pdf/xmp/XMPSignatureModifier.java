package de.obvara.security.method.pdf.xmp;

import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.method.pdf.signature.IPDDocumentSigner;
import de.obvara.security.method.pdf.signature.ISignatureModifier;

import java.io.IOException;

import org.w3c.dom.Document;

/**
 * A modifier that adds information about the signature present in a signature
 * dictionary to its XMP metadata.
 */
public class XMPSignatureModifier implements ISignatureModifier {
	private byte[] signatureData;

	private boolean pdfaCompliant;

	/**
	 * Returns the signature data to add to the document.
	 *
	 * @return the signature data
	 */
	public byte[] getSignatureData() {
		return signatureData;
	}

	/**
	 * Sets the signature data to add to the document.
	 *
	 * @param signatureData the signature data
	 */
	public void setSignatureData(byte[] signatureData) {
		this.signatureData = signatureData;
	}

	/**
	 * Returns whether the document should be handled as a PDF/A document.
	 * If the document is PDF/A compliant, the necessary processing is
	 * added in order to keep the document compliant.
	 *
	 * @return {@code true} if the document is PDF/A compliant.
	 */
	public boolean isPdfaCompliant() {
		return pdfaCompliant;
	}

	/**
	 * Sets whether the document should be handled as a PDF/A compliant
	 * document or not. If PDF/A handling is enabled, the necessary additional
	 * processing is performed by this modification.
	 *
	 * @param pdfaCompliant {@code true} if the document should be handled as a
	 *                                  PDF/A compliant document
	 */
	public void setPdfaCompliant(boolean pdfaCompliant) {
		this.pdfaCompliant = pdfaCompliant;
	}

	@Override
	public void modify(IPDDocumentSigner pdDocumentSigner, PDSignature signature)
			throws SecurityApplicationException {

		try {
			// Any existing metadata of the signature dictionary is read first, so that other
			// schemas in it are kept.
			Document metadata = MetadataTools.getMetadataAsDocument(signature);

			// The signature schema class must be mapped to its namespace URI. Otherwise an
			// existing signature schema would not be found as XMPSchemaSignature, and a second one
			// would be created.
			GenericXMPMetadata xmp = GenericXMPMetadata.from(metadata)
					.withPdfaSchemas().withSchema(XMPSchemaSignature.NAMESPACE_URI,
							XMPSchemaSignature.class)
					.build();

			XMPSchemaSignature signatureSchema = xmp.getOrCreateSchema(XMPSchemaSignature.class);
			signatureSchema.setSignatureData(signatureData);

			// If the document should be handled as a PDF/A compliant document,
			// i.e. it is known to be a PDF/A document and must keep this status, then
			// the XMP metadata must also keep its schema compliance
			if (pdfaCompliant && !signatureSchema.isExtensionSchemaDefinedIn(xmp)) {
				signatureSchema.addExtensionSchemaTo(xmp);
			}

			MetadataTools.setMetadata(signature, xmp.getXMPDocument());
		} catch (IOException exception) {
			throw new SecurityApplicationException("Failed to add XMP metadata to signature", exception);
		}
	}
}

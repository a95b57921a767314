package de.obvara.document.type.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.tools.file.MagicFileNumberTest;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

/**
 * Signature document whose signed content is either embedded or supplied by a separately set
 * locator.
 */
public class PKCS7SignatureDocument extends PKCS7Document {

	protected static final String SUFFIX_UNKNOWN = "unknown";

	private CMSSignature cmsSignature;

	private ILocator signedContentLocator;

	protected PKCS7SignatureDocument(IDocumentType type, ILocator locator,
			CMS cms) {
		super(type, locator, cms);
	}

	/**
	 * The {@link ILocator} for the embedded content.
	 * 
	 * @return A read only {@link ILocator} instance for the embedded content.
	 */
	protected ILocator getEmbeddedLocator() {
		// Extension lookup order: nested CMS type, then magic-number guess, then the signature
		// file's inner extension ("letter.xml.p7m" gives "xml"), then "txt" for text or "unknown".
		byte[] content = getCMSSignature().getSignedContent();
		String targetExtension = PKCS7DocumentTools.getFileExtension(content);
		if (targetExtension == null) {
			targetExtension = MagicFileNumberTest.guessFileSuffix(content);
		}
		String baseName = LocatorTools.getBaseName(getLocator());
		// The content is named after the signature file without its extension, e.g.
		// "contract.pdf.p7s" gives "contract.pdf".
		String targetName = PathTools.getBaseName(baseName);
		if (targetExtension == null) {
			targetExtension = PathTools.getExtension(baseName, null, null);
		}
		if (targetExtension == null) {
			if (MagicFileNumberTest.isText(content)) {
				targetExtension = "txt";
			} else {
				targetExtension = SUFFIX_UNKNOWN;
			}
		}
		ILocator result = new ByteArrayLocator(content, targetName,
				targetExtension);
		// Read only because the bytes come from inside the signature.
		result.setReadOnly();
		return result;
	}

	/**
	 * Created lazily and cached for the lifetime of this document.
	 */
	public CMSSignature getCMSSignature() {
		if (cmsSignature == null) {
			cmsSignature = new CMSSignature(getImpl());
		}
		return cmsSignature;
	}

	/**
	 * The {@link ILocator} for the embedded content or externally linked
	 * content if available.
	 * 
	 * @return An {@link ILocator} instance or null if no content available.
	 */
	public ILocator getSignedContentLocator() {
		// The embedded locator is built once; a locator set explicitly takes precedence and is
		// never replaced.
		if (signedContentLocator == null && hasEmbeddedContent()) {
			signedContentLocator = getEmbeddedLocator();
		}
		return signedContentLocator;
	}

	/**
	 * Returns {@code true} if the signature document contains embedded content.
	 * 
	 * @return {@code true} if the signature document contains embedded
	 *         content, else {@code false}.
	 */
	protected boolean hasEmbeddedContent() {
		return getCMSSignature().hasSignedContent();
	}

	public void setSignedContentLocator(ILocator signedContent) {
		this.signedContentLocator = signedContent;
	}

}

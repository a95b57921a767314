/*
 * Finds detached CMS signature files for a document: candidate locators come from the file-based
 * base resolver and only those that parse as CMS signed data without embedded signed content are
 * kept. A candidate that fails to parse is logged and dropped.
 */
package de.obvara.document.type.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.security.processor.validation.FileBasedSignatureContainerResolver;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PKCS7SignatureContainerResolver extends
		FileBasedSignatureContainerResolver {

	static private final Logger Log = LoggerFactory
			.getLogger(PKCS7SignatureContainerResolver.class);

	@Override
	public Stream<Object> collectSignatureContainers(IDocument document,
			IArgs args) {
		// very basic, only the document locator is needed here, just find all
		// cms signature files with empty contents
		Stream<ILocator> externalSignatureLocators = searchContainers(document
				.getLocator());
		Stream<ILocator> result = externalSignatureLocators.filter(locator -> {
			try {
				CMS cms = CMS.createFromLocator(locator);
				// Non-signed CMS such as enveloped data is dropped.
				if (!cms.isSignedData()) {
					return false;
				}
				CMSSignature cmsSignature = new CMSSignature(cms);
				// Signatures that carry their own content are not detached and are left out.
				if (cmsSignature.hasSignedContent()) {
					return false;
				}
				return true;
			} catch (IOException e) {
				Log.warn(e.getMessage(), e);
				return false;
			}
		});
		// The raw cast turns Stream<ILocator> into the Stream<Object> the method returns; the
		// filter, and so all parsing, runs only when the stream is consumed.
		return (Stream) result;
	}
}

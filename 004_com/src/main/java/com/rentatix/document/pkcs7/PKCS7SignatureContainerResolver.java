/*
 * Searches candidate files found from a document's locator and keeps only those that load as CMS
 * signed data without embedded content, which are detached signatures.
 */
package com.rentatix.document.pkcs7;

import com.rentatix.security.document.validation.FileBasedSignatureContainerResolver;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.stream.Stream;

/**
 * Resolve external signatures for some document
 */
public class PKCS7SignatureContainerResolver extends
		FileBasedSignatureContainerResolver {

	private final static ILogger Log = PACKAGE.Log;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Stream<Object> collectSignatureContainers(IDocument document,
			IArgs args) {
		// The filter runs lazily as callers consume the stream, so each candidate is parsed only
		// when it is pulled. The raw cast re-types the stream of locators as Stream<Object>.
		Stream<Object> result = (Stream<Object>) (Stream) searchContainers(document.getLocator())
				.filter(
						locator -> {
							try {
								CMS cms = CMS.createFromLocator(locator);
								if (cms.isSignedData()) {
									CMSSignature signature = new CMSSignature(
											cms);
									if (!signature.hasSignedContent()) {
										return true;
									}
								}
								return false;
							} catch (IOException e) {
								// A candidate that fails to load is logged and skipped, so the
								// rest of the search goes on.
								Log.log(Level.WARN, e.getMessage(), e); //$NON-NLS-1$
								return false;
							}
						});
		return result;
	}

}

/*
 * CRL provider that forwards each lookup to the provider configured in X509DownloadEnvironment and
 * returns an empty stream while CRL download is switched off.
 */
package com.rentatix.security.x509download;

import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;

import java.io.IOException;
import java.util.stream.Stream;

public class ConfiguredCRLProvider implements ICRLProvider {

	public ConfiguredCRLProvider() {
		super();
	}

	public Stream<IX509CRL> lookupCRLs(IX509CRLSelector selector, String type) throws IOException {
		// The environment is read on every call, so a changed setting applies to the next lookup.
		if (!X509DownloadEnvironment.get().isDownloadCRLs()) {
			return Stream.empty();
		}
		return X509DownloadEnvironment.get().getProvider().lookupCRLs(selector,
				type);
	}
}

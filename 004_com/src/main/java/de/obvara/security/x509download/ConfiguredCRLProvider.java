package de.obvara.security.x509download;

import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;

import java.io.IOException;
import java.util.stream.Stream;

/**
 * A {@link ICRLProvider} that delegates to the configured LDAP provider when
 * CRL download is enabled.
 * 
 */
public class ConfiguredCRLProvider implements ICRLProvider {

	public ConfiguredCRLProvider() {
		super();
	}

	@Override
	public Stream<IX509CRL> lookupCRLs(final IX509CRLSelector selector,
			String tag)
			throws IOException {
		// Both the switch and the provider are read from the active environment on each call, so a
		// changed setting or server list applies without a new instance. When download is off, no
		// LDAP server is contacted at all.
		if (!X509DownloadEnvironment.get().isDownloadCRLs()) {
			return Stream.empty();
		}
		return X509DownloadEnvironment.get().getProvider()
				.lookupCRLs(selector, tag);
	}

}

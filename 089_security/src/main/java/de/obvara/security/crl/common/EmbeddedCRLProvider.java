package de.obvara.security.crl.common;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.security.validation.IOrigin;
import de.obvara.security.validation.IOriginProvider;
import de.obvara.security.validation.Origin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * A {@link CompositeCRLProvider} over the CRLs embedded in a signature (its validation data); the
 * delegates are asked only if no embedded CRL matches.
 */
public class EmbeddedCRLProvider extends CompositeCRLProvider implements IOriginProvider<IX509CRL> {

	private final List<IX509CRL> crls = new ArrayList<IX509CRL>();

	public EmbeddedCRLProvider() {
		super();
	}

	public synchronized void addCRL(IX509CRL crl) {
		// Null is ignored, so the list holds only real CRLs.
		if (crl != null) {
			crls.add(crl);
		}
	}

	@Override
	protected synchronized Stream<IX509CRL> basicLookupCRLs(IX509CRLSelector selector, String url)
			throws IOException {
		// Copied under the lock, so the stream can be consumed after the lock is released while
		// addCRL goes on; peek attaches this provider so getOrigin applies.
		return CrlTools.selectCRLs(selector, new ArrayList<IX509CRL>(crls).stream())
				.peek(CrlTools.attachProvider(this));
	}

	@Override
	public IOrigin getOrigin(IX509CRL element) {
		// Every CRL is reported as embedded, whatever element is passed.
		return Origin.embedded();
	}

}

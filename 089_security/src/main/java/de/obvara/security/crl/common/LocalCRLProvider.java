package de.obvara.security.crl.common;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A {@link CompositeCRLProvider} over the global {@link CRLCache}: CRLs of the cache that are
 * still current at the selector's date are used; otherwise the delegates are asked and their CRLs
 * are added to the cache.
 */
public class LocalCRLProvider extends CompositeCRLProvider {

	public LocalCRLProvider() {
		super();
	}

	@Override
	protected Stream<IX509CRL> basicLookupCRLs(IX509CRLSelector selector, String url) throws IOException {
		// Without a selector date, currency is checked against now.
		Date date = selector.getDateAndTime() == null ? new Date() : selector.getDateAndTime();
		return CRLCache.get().lookupCRLs(selector, url).filter(crl -> isCurrent(crl, date));
	}

	/**
	 * @return true if the CRL was issued before the date and is not outdated at it.
	 */
	protected boolean isCurrent(IX509CRL crl, Date date) {
		if (crl.getThisUpdate() != null && crl.getThisUpdate().after(date)) {
			return false;
		}
		// Example: issued on day 1 with next update on day 8, the CRL is current on days 1 to 8,
		// including day 8, and outdated from day 9; without next update it never becomes outdated.
		return crl.getNextUpdate() == null || !crl.getNextUpdate().before(date);
	}

	@Override
	public Stream<IX509CRL> lookupCRLs(IX509CRLSelector selector, String url) throws IOException {
		// Collected so that emptiness can be tested before the delegates are asked.
		List<IX509CRL> cached = basicLookupCRLs(selector, url).collect(Collectors.toList());
		if (!cached.isEmpty()) {
			return cached.stream();
		}
		// Fetched CRLs are cached and returned without the isCurrent check.
		List<IX509CRL> fetched = super.lookupCRLs(selector, url).collect(Collectors.toList());
		for (IX509CRL crl : fetched) {
			CRLCache.get().addCRL(crl);
		}
		return fetched.stream();
	}

}

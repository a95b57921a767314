/*
 * Looks up CRLs through basicLookupCRLs, which yields nothing here, and hands that result to
 * StreamingTools.concatIfEmpty together with a supplier that asks each delegate provider in list
 * order. Each delegate call is wrapped by OnError.log with this class's logger and an empty stream
 * as its fallback. This keeps one failing delegate from ending the lookup of the others.
 */
package de.obvara.security.crl.common;

import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.tools.function.OnError;
import de.obvara.tools.streaming.StreamingTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeCRLProvider implements ICRLProvider {

	private static final Logger Log = LoggerFactory.getLogger(CompositeCRLProvider.class);
	private List<ICRLProvider> delegateProviders = new ArrayList<ICRLProvider>();

	public CompositeCRLProvider() {
		super();
		delegateProviders = new ArrayList<ICRLProvider>();
	}

	public CompositeCRLProvider(Collection<ICRLProvider> delegateProviders) {
		// Copies the given collection. getDelegateProviders also returns a copy, so the supplier
		// iterates a snapshot taken when it runs.
		this.delegateProviders = new ArrayList<ICRLProvider>(delegateProviders);
	}

	public void addDelegateProvider(ICRLProvider delegate) {
		delegateProviders.add(delegate);
	}

	/**
	 * Hook for subclasses to supply their own CRLs in front of the delegates' results.
	 */
	protected Stream<IX509CRL> basicLookupCRLs(IX509CRLSelector selector, String url)
			throws IOException {
		return Stream.empty();
	}

	public List<ICRLProvider> getDelegateProviders() {
		return new ArrayList<ICRLProvider>(delegateProviders);
	}

	@Override
	public Stream<IX509CRL> lookupCRLs(final IX509CRLSelector selector, final String url)
			throws IOException {
		Stream<IX509CRL> result = basicLookupCRLs(selector, url);
		result = StreamingTools.concatIfEmpty(
				result,
				() -> getDelegateProviders().stream().flatMap(
						OnError.log(provider -> provider.lookupCRLs(selector, url), Log, () -> Stream.empty())));
		return result;
	}

}

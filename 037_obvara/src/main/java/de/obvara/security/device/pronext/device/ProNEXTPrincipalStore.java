/*
 * Fetches the keys of the authenticated account from the device's key manager client and keeps
 * them as principals for lookups. Authentication is ensured before each fetch, and the token of
 * the same context is passed to listKeys. lookupPrincipals builds on that cached list and filters
 * it while iterating.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.pronext.client.dto.RemoteSignatureKeyJson;
import de.obvara.tools.collection.FilterIterator;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for looking up client keys
 * 
 */
public class ProNEXTPrincipalStore {

	private static final Logger Log = LoggerFactory.getLogger(ProNEXTPrincipalStore.class);

	final private ProNEXTDevice device;

	/**
	 * Stays null until the first lookup succeeds.
	 */
	private List<ProNEXTPrincipal> principals;

	/**
	 * Shared context that supplies the token for listing keys.
	 */
	private AuthenticationContext authenticationContext;

	public ProNEXTPrincipalStore(ProNEXTDevice device, AuthenticationContext authenticationContext) {
		this.device = device;
		this.authenticationContext = authenticationContext;
	}

	/**
	 * Lookup all remote keys and cache them as principals
	 */
	protected List<ProNEXTPrincipal> ensurePrincipalsAvailable() {
		// A cached result is never refreshed by this store; a failed lookup is not cached and is
		// retried on the next call.
		if (principals != null) {
			return principals;
		}
		try {
			// Must run before getToken so that a valid token is sent.
			getAuthenticationContext().ensureAuthenticated();
			List<RemoteSignatureKeyJson> remoteKeys = getDevice().getKeyManagerClient()
					.listKeys(getAuthenticationContext().getToken());
			principals = remoteKeys.stream().map(k -> new ProNEXTPrincipal(getDevice(), k))
					.collect(Collectors.toList());
		} catch (IOException | SecurityApplicationException e) {
			Log.warn("Error looking up remote keys: {}", e.getMessage(), e);
			// Callers cannot tell a failed lookup from an account with no keys.
			return Collections.emptyList();
		}
		return principals;
	}

	public AuthenticationContext getAuthenticationContext() {
		return authenticationContext;
	}

	public ProNEXTDevice getDevice() {
		return device;
	}

	protected List<ProNEXTPrincipal> getPrincipals() {
		return ensurePrincipalsAvailable();
	}

	public Iterator<ProNEXTPrincipal> lookupPrincipals(final IPrincipalFilter filter) {
		List<ProNEXTPrincipal> principals = getPrincipals();
		// The filter is applied one element at a time during iteration, not in advance.
		return new FilterIterator<ProNEXTPrincipal>(principals.iterator()) {

			@Override
			protected boolean accept(ProNEXTPrincipal principal) {
				return filter.accept(principal);
			}

		};
	}

}

package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.api.ICredentialScope;
import de.obvara.aaa.authenticate.api.ICredentialStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory {@link ICredentialStore}: credentials are set per scope, and a lookup returns the
 * credential of the best matching scope.
 */
public class BasicCredentialProvider implements ICredentialStore {

	/**
	 * Insertion order sets the tie rule in getCredential: on equal scores the scope stored earlier
	 * wins.
	 */
	private final Map<ICredentialScope, ICredential> credentials = new LinkedHashMap<>();

	public BasicCredentialProvider() {
		super();
	}

	/**
	 * The credential of an equal scope; otherwise of the stored scope that scores highest in
	 * {@link ICredentialScope#match(ICredentialScope)} (the earlier one on a tie); null if no
	 * stored scope matches.
	 */
	@Override
	public synchronized ICredential getCredential(ICredentialScope scope) {
		if (scope == null) {
			return null;
		}
		// An equal scope wins outright, before any scoring.
		ICredential result = credentials.get(scope);
		if (result != null) {
			return result;
		}
		// Starting at -1 with a strict > skips scopes that do not fit and keeps the first of equal
		// scores; scores 2, 3, 3 pick the second entry.
		int best = -1;
		for (Map.Entry<ICredentialScope, ICredential> entry : credentials.entrySet()) {
			int score = entry.getKey().match(scope);
			if (score > best) {
				best = score;
				result = entry.getValue();
			}
		}
		return result;
	}

	@Override
	public synchronized void removeCredential(ICredentialScope scope) {
		credentials.remove(scope);
	}

	/**
	 * Keep <em>credential</em> for <em>scope</em>; null removes the entry.
	 */
	public synchronized void setCredential(ICredentialScope scope, ICredential credential) {
		if (credential == null) {
			credentials.remove(scope);
		} else {
			credentials.put(scope, credential);
		}
	}

}

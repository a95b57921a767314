package de.obvara.tools.authenticate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory {@link ICredentialStore}: credentials are set per scope, and a lookup returns
 * the credential of the best matching scope.
 */
public class BasicCredentialProvider implements ICredentialStore {

	/**
	 * Insertion order settles ties in lookupCredential: the scope set first wins.
	 */
	private final Map<ICredentialScope, ICredential> credentials = new LinkedHashMap<>();

	public BasicCredentialProvider() {
		super();
	}

	/**
	 * True if a credential is kept for a scope that matches <code>scope</code>.
	 */
	@Override
	public synchronized boolean acceptCredentialScope(ICredentialScope scope) {
		return lookupCredential(scope) != null;
	}

	@Override
	public synchronized void clear() {
		credentials.clear();
	}

	/**
	 * The credential of an equal scope; otherwise of the kept scope that scores highest in
	 * {@link ICredentialScope#match(ICredentialScope)} (the earlier one on a tie); null if no
	 * kept scope matches.
	 */
	@Override
	public synchronized ICredential getCredential(ICredentialScope scope) {
		return lookupCredential(scope);
	}

	private ICredential lookupCredential(ICredentialScope scope) {
		if (scope == null) {
			return null;
		}
		// An exact match comes first and relies on the scopes' equals and hashCode.
		ICredential result = credentials.get(scope);
		if (result != null) {
			return result;
		}
		// A score of -1 means no fit, so only scores of 0 or more select. The strict > keeps the
		// earlier entry on equal scores.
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

	@Override
	public synchronized void setCredential(ICredentialScope scope, ICredential credential) {
		// Null removes, so no kept entry is ever null.
		if (credential == null) {
			credentials.remove(scope);
		} else {
			credentials.put(scope, credential);
		}
	}
}

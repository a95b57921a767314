/*
 * Subtype marking an entry as untrusted, built without a wrapped cause.
 */
package de.obvara.security.tl.manager;

public class TrustedListUntrustedException extends TrustedListException {

	public TrustedListUntrustedException(ITrustedListEntry entry) {
		super(entry);
	}

}

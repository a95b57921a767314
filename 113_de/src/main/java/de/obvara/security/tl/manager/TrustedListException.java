/*
 * Checked exception that links a failure to the trusted-list entry it concerns, optionally
 * wrapping the underlying cause.
 */
package de.obvara.security.tl.manager;

public class TrustedListException extends Exception {

	private ITrustedListEntry entry;

	public TrustedListException(ITrustedListEntry entry) {
		super();
		this.entry = entry;
	}

	public TrustedListException(ITrustedListEntry entry, Exception cause) {
		super(cause);
		this.entry = entry;
	}

	/**
	 * Returns the entry exactly as passed to the constructor, which may be null.
	 */
	public ITrustedListEntry getEntry() {
		return entry;
	}

}

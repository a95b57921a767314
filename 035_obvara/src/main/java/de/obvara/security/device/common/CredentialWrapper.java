package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;

/**
 * Restricts a credential to read-only properties for use in query expressions; mutators and
 * notices are not reachable.
 */
public class CredentialWrapper {

	/**
	 * Create a configured instance of this class.
	 * 
	 * @param credential
	 * @return An instance of this class.
	 */
	public static CredentialWrapper create(ICredential credential) {
		return new CredentialWrapper(credential);
	}

	private final ICredential credential;

	protected CredentialWrapper(ICredential credential) {
		super();
		this.credential = credential;
	}

	/**
	 * Every getter delegates here, so a null credential fails on first property access, not at
	 * creation.
	 */
	protected ICredential getCredential() {
		return credential;
	}

	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return getCredential().getLabel();
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return getCredential().getName();
	}

	/**
	 * @return Returns the remaining retries.
	 */
	public int getRetries() {
		return getCredential().getRetries();
	}

	public boolean isChangeable() {
		return getCredential().isChangeable();
	}

	public boolean isInitializable() {
		return getCredential().isInitializable();
	}

	public boolean isResettable() {
		return getCredential().isResettable();
	}

	public boolean isVerifiable() {
		return getCredential().isVerifiable();
	}

}

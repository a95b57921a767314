package de.obvara.aaa.authorization.acl;

import de.obvara.aaa.resource.IOperation;

/**
 * An entry in an {@link AccessControlList}.
 * <p>
 * An entry allows (grant == true) or denies (grant == false) the matching
 * {@link IOperation} of the {@link IResource} of the encompassing
 * {@link AccessControlList} to any {@link IAuthority} that matches the
 * {@link #getAuthority()}.
 * 
 * 
 */
public class AccessControlEntry {

	/**
	 * May list several authority ids separated by "," or ";"; "*" matches any authentication.
	 */
	private final String authority;

	/**
	 * A null operation only matches a check made with a null operation.
	 */
	private final IOperation operation;

	private final boolean grant;

	/**
	 * Create a new instance.
	 * 
	 * @param operation
	 *            The operation we have a rule for. The {@link #getOperation()}.
	 * @param authority
	 *            The authority to check for. The {@link #getAuthority()}.
	 * @param grant
	 *            The grant flag. The {@link #isGrant()}.
	 */
	public AccessControlEntry(IOperation operation, String authority,
			boolean grant) {
		// Values are stored as given; nothing is validated.
		this.operation = operation;
		this.authority = authority;
		this.grant = grant;
	}

	public String getAuthority() {
		return authority;
	}

	public IOperation getOperation() {
		return operation;
	}

	/**
	 * If we grant (or deny) this {@link #getOperation()} to matching
	 * authorities.
	 * 
	 * @return grant flag.
	 */
	public boolean isGrant() {
		return grant;
	}
}

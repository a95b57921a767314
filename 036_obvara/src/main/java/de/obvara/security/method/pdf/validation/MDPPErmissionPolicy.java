/*
 * Stores the MDP permission level and enforce flag passed to the constructor; no setters exist, so
 * both stay fixed.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.pd.MDPPermission;

public class MDPPErmissionPolicy implements IMDPPermissionPolicy {

	private MDPPermission permissions;

	/**
	 * When true, forbidden changes (level 99) raise the state to 3 in checkIncrementalChanges.
	 */
	private boolean enforce;

	public MDPPErmissionPolicy(MDPPermission permissions, boolean enforce) {
		this.permissions = permissions;
		this.enforce = enforce;
	}

	@Override
	public MDPPermission getPermissions() {
		return permissions;
	}

	@Override
	public boolean isEnforce() {
		return enforce;
	}

}

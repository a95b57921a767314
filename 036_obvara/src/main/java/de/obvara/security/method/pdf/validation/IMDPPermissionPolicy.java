package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.pd.MDPPermission;

/**
 * Supplies the MDP permissions to apply to incremental changes and whether violating them
 * invalidates.
 */
public interface IMDPPermissionPolicy {

	/**
	 * The permissions to enforce
	 * 
	 * @return The permissions
	 */
	public MDPPermission getPermissions();

	/**
	 * Define if the permissions should be enforced(forms) or used to classify
	 * as visible changes (true) or not.
	 * 
	 * @return If the permissions shall be enforced
	 */
	public boolean isEnforce();
}

package de.obvara.aaa.authorization.acl;

/**
 * A spring bean that installs a denial rule into the {@link IAclManager}.
 * 
 * The rule is a deny rule.
 * 
 * 
 */
public class Deny extends AclEntryInstaller {

	public Deny() {
		super();
		// Turns the default grant into a denial.
		setGrant(false);
	}
}

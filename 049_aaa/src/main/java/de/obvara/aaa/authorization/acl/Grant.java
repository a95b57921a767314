package de.obvara.aaa.authorization.acl;

/**
 * A spring bean that registers a rule to the {@link IAclManager}.
 * 
 * The rule is a grant rule.
 * 
 * 
 */
public class Grant extends AclEntryInstaller {

	public Grant() {
		super();
		// Sets the flag explicitly, although grant is already the default.
		setGrant(true);
	}

}

package de.obvara.cloudsuite.gears.authenticate.common;

import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.aaa.authenticate.impl.IPrincipalFactory;
import de.obvara.cloudsuite.gears.model.entity.principal.GenericPrincipal;

import java.security.Principal;

/**
 * Base principal factory: names a {@link GenericPrincipal} after the verified credential.
 * Subclasses build principals for their own credential kinds.
 */
public class CommonPrincipalFactory implements IPrincipalFactory {

	public CommonPrincipalFactory() {
		super();
	}

	/**
	 * A principal named by the user of a {@link UserPasswordCredential} or the name of a
	 * credential that is a {@link Principal} itself; null for any other credential.
	 */
	@Override
	public Principal createPrincipal(CommonAuthenticationState state) throws Exception {
		String name = getName(state.getCredential());
		if (name == null) {
			// Also taken when the user of a UserPasswordCredential is null, so no principal
			// without a name is built.
			return null;
		}
		GenericPrincipal principal = new GenericPrincipal();
		principal.setName(name);
		return principal;
	}

	protected String getName(ICredential credential) {
		// Checked first, so a credential that is both kinds is named by its user.
		if (credential instanceof UserPasswordCredential) {
			return ((UserPasswordCredential) credential).getUser();
		}
		// This covers SpringSecurityCredential, which is a Principal.
		if (credential instanceof Principal) {
			return ((Principal) credential).getName();
		}
		return null;
	}

}

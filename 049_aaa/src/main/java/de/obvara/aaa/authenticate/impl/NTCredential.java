package de.obvara.aaa.authenticate.impl;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.string.StringTools;

/**
 * A {@link UserPasswordCredential} within a Windows domain.
 */
public class NTCredential extends UserPasswordCredential {

	private final String domain;

	public NTCredential(String user, Secret password, String domain) {
		super(user, password);
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * "domain/user", or the plain user name when there is no domain.
	 */
	@Override
	public String getQualifiedUserName() {
		// Without a domain the name stays unqualified, so it matches a plain
		// UserPasswordCredential.
		if (StringTools.isEmpty(domain)) {
			return getUser();
		}
		// Joined with a forward slash, e.g. domain "corp" and user "user1" give "corp/user1".
		return domain + "/" + getUser();
	}

}

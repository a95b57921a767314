package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.IAuthenticationEvidence;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Common {@link IAuthenticationEvidence}: the authentication state it stems from and the time it
 * was created.
 */
public class CommonAuthenticationEvidence implements IAuthenticationEvidence {

	private final CommonAuthenticationState authenticationState;

	/**
	 * Set once at construction, so it records when the evidence object was built, not a time
	 * chosen by the caller.
	 */
	private final Date created = new Date();

	public CommonAuthenticationEvidence(CommonAuthenticationState authenticationState) {
		super();
		this.authenticationState = authenticationState;
	}

	public CommonAuthenticationState getAuthenticationState() {
		return authenticationState;
	}

	public Date getCreated() {
		return created;
	}

	/**
	 * The creation time under "created"; subclasses add what their credential proved.
	 */
	@Override
	public Map<String, Object> toMap() throws IOException {
		// A new map on each call, so subclasses can put their own entries after super.toMap()
		// without affecting other callers.
		Map<String, Object> result = new HashMap<>();
		result.put("created", getCreated());
		return result;
	}

}

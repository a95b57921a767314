package de.obvara.spring.security;

import de.obvara.tools.jaxrs.exception.DtoError;

/**
 * An error detail that also names the URI the client is to redirect to (for example to sign in).
 */
public class DtoErrorWithRedirect extends DtoError {

	/**
	 * Only the target URI is added here; the error fields themselves come from DtoError.
	 */
	private String redirectUri;

	public DtoErrorWithRedirect() {
		super();
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

}

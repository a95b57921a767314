package de.obvara.security.signme.common;

import de.galrovex.signme.api.v2.ApiSession;
import de.galrovex.signme.api.v2.SignMeApiV2Ext;
import de.galrovex.signme.api.v2.gen.SignMeException;
import de.obvara.tools.crypto.Secret;

import java.security.GeneralSecurityException;

/**
 * The access of one partner (user and role) to a sign-me service account, holding the session of
 * its login. Devices configured with the same partner share one access.
 */
public class PartnerAccess {

	/**
	 * The key accesses are shared by: user and role.
	 */
	public static String createKey(String username, String role) {
		// For example, user "u" and role "r" give "u/r"; a null part becomes "null".
		return username + "/" + role; //$NON-NLS-1$
	}

	private String partnerUser;

	private Secret partnerPassword;

	private String partnerRole;

	private SignMeApiV2Ext signMeApi;

	private ApiSession apiSession;

	/**
	 * @return the session of the last {@link #login()}, <code>null</code> before
	 */
	public synchronized ApiSession getApiSession() {
		return apiSession;
	}

	public String getKey() {
		return createKey(getPartnerUser(), getPartnerRole());
	}

	public Secret getPartnerPassword() {
		return partnerPassword;
	}

	public String getPartnerRole() {
		return partnerRole;
	}

	public String getPartnerUser() {
		return partnerUser;
	}

	public SignMeApiV2Ext getSignMeApi() {
		return signMeApi;
	}

	/**
	 * Log the partner in, unless a session exists already.
	 */
	public synchronized void login() throws SignMeException {
		// Only the first login contacts sign-me; later calls reuse its session until logout.
		if (apiSession != null) {
			return;
		}
		if (signMeApi == null) {
			throw new SignMeException("no sign-me service for partner " + getKey()); //$NON-NLS-1$
		}
		String password;
		try {
			// The secret is read only when a login is actually needed; a missing password reaches
			// sign-me as null.
			password = partnerPassword == null ? null : partnerPassword.getString();
		} catch (GeneralSecurityException e) {
			throw new SignMeException("partner password not readable", e); //$NON-NLS-1$
		}
		// If the login throws, apiSession stays null and the next call tries again.
		apiSession = signMeApi.login(partnerUser, password, partnerRole);
	}

	/**
	 * Drop the session; the next {@link #login()} opens a new one.
	 */
	public synchronized void logout() {
		// Does not contact sign-me; it only forgets the session.
		apiSession = null;
	}

	public void setPartnerPassword(Secret partnerPassword) {
		this.partnerPassword = partnerPassword;
	}

	public void setPartnerRole(String partnerRole) {
		this.partnerRole = partnerRole;
	}

	public void setPartnerUser(String partnerUser) {
		this.partnerUser = partnerUser;
	}

	public void setSignMeApi(SignMeApiV2Ext signMeApi) {
		this.signMeApi = signMeApi;
	}

	@Override
	public String toString() {
		return "PartnerAccess[" + getKey() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}

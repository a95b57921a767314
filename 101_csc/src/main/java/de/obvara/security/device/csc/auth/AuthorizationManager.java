package de.obvara.security.device.csc.auth;

import com.nimbusds.oauth2.sdk.token.AccessToken;

import de.obvara.tools.conversation.IConversation;

import java.util.List;

/**
 * Obtains the tokens a CSC service asks for: the service access token sent with every API call,
 * and the signature activation data (SAD) that authorizes signing a given list of hashes with one
 * credential.
 */
public interface AuthorizationManager {

	/**
	 * The access token for calls to the CSC API; may be {@code null} when the service needs no
	 * service authorization.
	 *
	 * @return A conversation completing with the access token
	 */
	IConversation<AccessToken> authorizeService();

	/**
	 * Authorize signing <code>hashes</code> with the credential <code>credentialId</code>.
	 *
	 * @param credentialId the id of the credential to sign with
	 * @param hashes       the hashes to be signed, in signing order
	 * @return A conversation completing with the signature activation data
	 */
	IConversation<AccessToken> authorizeSignature(String credentialId, List<byte[]> hashes);

}

package de.obvara.security.signme.common;

import de.galrovex.signme.api.v2.ApiSession;
import de.galrovex.signme.api.v2.gen.SignMeException;
import de.galrovex.signme.api.v2.gen.Token;
import de.galrovex.signme.api.v2.gen.TokenCapability;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.tools.exception.ExceptionTools;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Helpers for the sign-me connector: signature types, token lookup and error mapping.
 */
public final class SignMeTools {

	/**
	 * The sign-me signature type for signing a digest at <code>level</code> in
	 * <code>format</code>, e.g. "QES_CADES_B_DIGEST".
	 */
	public static String getSignatureTypeDigest(ISignMeLevel level, SignMeSignatureFormat format) {
		// E.g. BASIC with CADES4PADES_T gives "SES_CADES4PADES_T_DIGEST".
		return level.getSignatureTypePrefix() + "_" + format.getCode() + "_DIGEST"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Map any failure of a sign-me step to a {@link CommonSecurityException}; wrappers are
	 * removed first and a {@link CommonSecurityException} is returned as it is.
	 */
	public static CommonSecurityException handleError(Throwable e) {
		Throwable cause = ExceptionTools.unwrap(e);
		// An unwrapped CommonSecurityException keeps its own message and is not wrapped a second
		// time.
		if (cause instanceof CommonSecurityException) {
			return (CommonSecurityException) cause;
		}
		return new CommonSecurityException(ExceptionTools.getMessage(cause), cause);
	}

	/**
	 * The first token of <code>username</code> that has all <code>capabilities</code>.
	 */
	public static Optional<Token> signMeGetToken(ApiSession session, String username, TokenCapability[] capabilities)
			throws SignMeException {
		// containsAll needs every required capability; an empty array matches the first token
		// whose capability list is not null.
		List<TokenCapability> required = Arrays.asList(capabilities);
		List<Token> tokens = session.getTokens(username);
		// A missing token list is treated like a list without a matching token.
		if (tokens == null) {
			return Optional.empty();
		}
		return tokens.stream()
				.filter(token -> token.getCapabilities() != null && token.getCapabilities().containsAll(required))
				.findFirst();
	}

	private SignMeTools() {
	}
}

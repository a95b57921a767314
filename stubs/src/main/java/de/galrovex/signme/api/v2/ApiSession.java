// Stand-in for the sign-me remote signing service client (de.galrovex.signme.api.v2, not served by any registry); the service itself is outside and is not reached here.
package de.galrovex.signme.api.v2;

import de.galrovex.signme.api.v2.gen.Certificate;
import de.galrovex.signme.api.v2.gen.IdentityVerificationProcess;
import de.galrovex.signme.api.v2.gen.SignMeException;
import de.galrovex.signme.api.v2.gen.SignatureProcess;
import de.galrovex.signme.api.v2.gen.SignerStatus;
import de.galrovex.signme.api.v2.gen.Token;
import de.galrovex.signme.api.v2.gen.VersionAndDate;

import java.util.List;

/**
 * A logged in partner session on the sign-me service.
 */
public interface ApiSession {

	void addDocuments(String signatureProcessId, List<String> names, List<byte[]> hashes) throws SignMeException;

	void cancelSignatureProcess(String signatureProcessId) throws SignMeException;

	SignatureProcess createSignatureProcess(String username, String signatureType, ECDSAChallengeSigner challengeSigner)
			throws SignMeException;

	List<Certificate> getCertificate(String certificateId, boolean chain) throws SignMeException;

	String getRegistrationUrl(String username, String redirectUri) throws SignMeException;

	SignatureProcess getSignatureProcess(String signatureProcessId) throws SignMeException;

	List<byte[]> getSignatures(String signatureProcessId) throws SignMeException;

	SignerStatus getSignerStatus(String signatureType, String username, String tokenId, String certificateId)
			throws SignMeException;

	List<Token> getTokens(String username) throws SignMeException;

	VersionAndDate getVersion() throws SignMeException;

	IdentityVerificationProcess startIdentityVerification(String username, String identityVerificationType,
			boolean checkConfirmationEmail, String redirectUri) throws SignMeException;
}

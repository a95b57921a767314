/*
 * Holds the per-conversation data of a smartcard login: a fresh random challenge the card must
 * sign and an optional expected certificate taken from the arguments. The constructor sets both
 * once through init. SmartcardCredentialVerifier reads them, and getChallengeEncoded gives the
 * challenge as Base64.
 */
package de.obvara.security.auth.module.smartcard;

import de.obvara.aaa.authenticate.impl.CommonAuthenticationContext;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A state of an in progress smartcard authentication process.
 * 
 */
public class SmartcardAuthenticationState extends CommonAuthenticationState {

	private byte[] challenge;

	/**
	 * When null, the verifier skips the certificate match.
	 */
	private IX509PublicKeyCertificate certificate;

	public SmartcardAuthenticationState(CommonAuthenticationContext context, IConversation conversation, IArgs args)
			throws ObjectCreationException {
		super(context, conversation, args);
		init();
	}

	/**
	 * Called from the constructor, so an overriding subclass runs before its own fields are
	 * initialised.
	 */
	protected byte[] createChallenge() {
		return ByteArrayTools.createRandomBytes(32);
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public byte[] getChallenge() {
		return challenge;
	}

	public String getChallengeEncoded() {
		return new String(Base64.encode(challenge));
	}

	private void init() throws ObjectCreationException {
		try {
			certificate = (IX509PublicKeyCertificate) CertificateProviderTools.getCertificate(getArgs(), "certificate",
					CertificateProvider.get());
			challenge = createChallenge();
		} catch (ObjectCreationException e) {
			throw e;
		} catch (Exception e) {
			// Failures other than ObjectCreationException are wrapped in one, so the constructor
			// declares only that type.
			throw new ObjectCreationException(e);
		}
	}

}

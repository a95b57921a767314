/*
 * Adapts a card application that can sign to the common single-signer model, so signing and
 * authentication are done by the card. The constructor reads the cardholder certificate from the
 * card application and sets a first certificate path; buildCertificatePath can later replace that
 * path with a chain found by path validation. Authentication runs as a conversation that may
 * prompt for a PIN before authenticating the card application, and card exceptions are mapped to
 * the security application's authentication exceptions. Each signature returned by the card is
 * verified with the certificate's public key before it is handed out. The PIN, hash algorithm and
 * password provider setters update both the base class and the card application.
 */
package de.obvara.security.device.smartcard.app.signature;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.ManipulationException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSingleSigner;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.activity.IActivityView;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationSupport;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;

import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SmartcardSigner extends CommonSingleSigner {

	/**
	 * Card application used for authentication, signing, reset and closing the connection; it is
	 * set once in the constructor.
	 */
	private final ISignApplication cardApplication;

	/**
	 * Cardholder certificate read once at construction; its public key verifies every signature
	 * the card returns.
	 */
	private final ICardHolderCertificate certificate;

	/**
	 * Display text built on first use by getLabel and cached from then on.
	 */
	private String label;

	public SmartcardSigner(SmartcardDevice device, ISignApplication app) {
		super(device);
		cardApplication = app;
		certificate = app.getCardHolderCertificate();
		// The first path is the cardholder certificate followed by its CA certificates, in the
		// order CertificateTools.sortCertificates returns them.
		List<IX509PublicKeyCertificate> result = new ArrayList<>();
		result.add(certificate);
		List<ICardPublicKeyCertificate> sorted = CertificateTools
				.sortCertificates(certificate.getCACertificates());
		result.addAll(sorted);
		setCertificatePath(result.toArray(new IX509PublicKeyCertificate[] {}));
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		// request a pin first if needed, then authenticate the card application
		return super.basicAuthenticate()

				.thenCompose(ignore -> {
					// A PIN dialog is opened only when isRequestPin says so; otherwise the next
					// stage receives null.
					if (isRequestPin()) {
						RequestPassword<?> requester = RequestPassword.create(
								null, getAuthenticationTitle(),
								getAuthenticationPromptExpanded());
						IActivityView view = requester.enter();
						return ((IConversationSupport) view).getConversation();
					}
					return Conversation.completed(null);

				}).thenAccept(secret -> {
					try {
						// Only a non-empty secret is passed to the card, so otherwise the card
						// keeps any PIN set earlier through setAuthenticationPin.
						if (!CryptoTools.isEmpty((Secret) secret)) {
							getCardApplication().setAuthenticationPin(
									(Secret) secret);
						}
						// The prompt is handed to the card application before authenticate(), so
						// it is in place when authentication runs.
						getCardApplication().setAuthenticationPrompt(
								getAuthenticationPrompt());
						getCardApplication().authenticate();
					} catch (CardAuthenticationCanceledException e) {
						throw new AuthenticationCanceled(
								e.getLocalizedMessage(), e);
					} catch (CardAuthenticationFailedException e) {
						throw new AuthenticationFailed(e.getLocalizedMessage(),
								e);
					} catch (CardAuthenticationTimeout e) {
						throw new AuthenticationTimeout(
								e.getLocalizedMessage(), e);
					} catch (CardApplicationException e) {
						throw new SecurityApplicationException(
								e.getLocalizedMessage(), e);
					}
				});
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();

		// Reset runs after the base deauthentication; a failure is rethrown wrapped in
		// SecurityApplicationException.
		if (getCardApplication() != null) {
			try {
				getCardApplication().reset();
			} catch (CardApplicationException e) {
				throw new SecurityApplicationException(e);
			}
		}
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		// Disposal is best effort: failures from reset and from closing the card connection are
		// swallowed, so both steps are always attempted.
		if (getCardApplication() != null) {
			try {
				getCardApplication().reset();
			} catch (CardApplicationException e) {
				// just ignore
			}
			try {
				getCardApplication().getCardConnection()
						.close(0);
			} catch (CardException e) {
				// just ignore
			}
		}
	}

	protected void basicSignCheckAccess() {
		// TODO design response checking
	}

	protected IConversation<ISignatureData> basicSignSingle(
			IToBeSignedData data) {
		try {
			// The card signs the encoded digest. The result is checked against the same digest
			// before it is wrapped, so a signature that does not verify fails the conversation
			// instead of being returned.
			byte[] signature = getCardApplication()
					.sign(data.getEncodedDigest());
			checkExpectedResult(signature, data.getEncodedDigest());
			return Conversation.completed(SignatureData.create(signature));
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		} catch (CardAuthenticationCanceledException e) {
			return Conversation.failed(new AuthenticationCanceled(
					e.getLocalizedMessage(), e));
		} catch (CardAuthenticationFailedException e) {
			return Conversation.failed(new AuthenticationFailed(
					e.getLocalizedMessage(), e));
		} catch (CardAuthenticationTimeout e) {
			return Conversation.failed(new AuthenticationTimeout(
					e.getLocalizedMessage(), e));
		} catch (Exception e) {
			// Any other failure disposes the signer, which resets the card application and closes
			// its connection, before failing the conversation.
			dispose();
			return Conversation.failed(new SecurityApplicationException(e
					.getLocalizedMessage(), e));
		}
	}

	/**
	 * Replaces the path with a chain built by ValidationTools from the additional certificate
	 * provider and the CA certificates stored with the cardholder certificate. Exceptions from
	 * path building reach the caller.
	 */
	public void buildCertificatePath() {
		// Without a certificate the path becomes empty.
		if (getCertificate() == null) {
			setCertificatePath(new IX509PublicKeyCertificate[0]);
			return;
		}

		CompositeCertificateProvider certificateProvider = new CompositeCertificateProvider();
		CollectionCertificateProvider smartcardCertsProvider = null;
		IX509Certificate[] chain;
		try {
			// register the additional certificate provider
			//
			certificateProvider.registerCertificateProvider(AdditionalCertificateProvider.get());
			// register the smartcard certificate provider with all CA certificates
			//
			List<IX509Certificate> smartcardCerts = new ArrayList<>(
					getCertificate().getCACertificates());
			smartcardCertsProvider = new CollectionCertificateProvider(
					smartcardCerts);
			certificateProvider.registerCertificateProvider(smartcardCertsProvider);
			chain = ValidationTools.getCertificatePath(getCertificate(), true, certificateProvider);
		} finally {
			// Both providers are unregistered even if path building throws; smartcardCertsProvider
			// is still null if the failure came before it was created.
			certificateProvider.unregisterCertificateProvider(AdditionalCertificateProvider.get());
			certificateProvider.unregisterCertificateProvider(smartcardCertsProvider);
		}

		// With no chain the path falls back to the cardholder certificate alone. Otherwise the
		// chain is copied into a public-key certificate array; System.arraycopy throws
		// ArrayStoreException for any element that is not an IX509PublicKeyCertificate.
		if (chain == null || chain.length == 0) {
			setCertificatePath(new IX509PublicKeyCertificate[] { getCertificate() });
		} else {
			IX509PublicKeyCertificate[] result = new IX509PublicKeyCertificate[chain.length];
			System.arraycopy(chain, 0, result, 0, chain.length);
			setCertificatePath(result);
		}
	}

	private void checkExpectedResult(byte[] signature, byte[] bytes)
			throws SecurityApplicationException {
		// Verifies the signature over the given bytes with the cardholder public key and the card
		// application's algorithm parameters.
		if (!PpkTools.validate(signature, getCertificate().getPublicKey(),
				getAlgorithmParameterSpec(), bytes)) {
			throw new ManipulationException();
		}
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return getDevice().createPrincipal(certificate);
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return getCardApplication().getAlgorithmParameterSpec();
	}

	protected IMessage getAuthenticationPromptExpanded() {
		return getCardApplication().getAuthenticationPromptExpanded();
	}

	public ISignApplication getCardApplication() {
		return cardApplication;
	}

	@Override
	public ICardHolderCertificate getCertificate() {
		return certificate;
	}

	@Override
	public SmartcardDevice getDevice() {
		return (SmartcardDevice) super.getDevice();
	}

	public String getEncryptionAlgorithmName() {
		return getCardApplication().getEncryptionAlgorithmName();
	}

	public String getLabel() {
		// Gives "subject label / serial number @ terminal name". Because the value is cached, a
		// later change of terminal is not reflected.
		if (label == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(CertificateTools.getSubjectLabel(certificate));
			sb.append(" / "); //$NON-NLS-1$
			sb.append(certificate.getSerialNumber());
			sb.append(" @ "); //$NON-NLS-1$
			sb
					.append(getCardApplication().getCardConnection()
							.getCardTerminal().getName());
			label = sb.toString();
		}
		return label;
	}

	public String getPreferredHashAlgorithmName() {
		// The preferred hash comes from the global smartcard environment, not from this card
		// application.
		return SmartcardEnvironment.get().getSignatureHashAlgorithm();
	}

	@Override
	public int getRestrictionCount() {
		// A negative limit on either side is ignored and the other one is used; when both are
		// non-negative the smaller wins. Examples: base -1 and card 3 give 3, base 5 and card 3
		// give 3, and base -1 and card -1 give -1.
		int restriction = super.getRestrictionCount();
		int cardRestriction = getCardApplication().getRestrictionCount();
		if (restriction < 0) {
			return cardRestriction;
		}
		if (cardRestriction < 0) {
			return restriction;
		}
		return Math.min(restriction, cardRestriction);
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return getCardApplication().getSupportedHashAlgorithmNames();
	}

	public boolean isBasic() {
		return true;
	}

	/**
	 * Are we in the situation that we will request a pin?
	 */
	protected boolean isRequestPin() {
		// The checks run in order: an existing PIN, then SPE support, then SPE enforcement. Each
		// of them turns prompting off.
		if (!CryptoTools.isEmpty(getAuthenticationPin())) {
			// we have a secret .. no prompting
			return false;
		}
		if (getCardApplication().isSupportedSPE()) {
			return false;
		}
		if (getCardApplication().isEnforceSPE()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isValid() {
		// Valid only when the base signer is valid and the card application exists and reports
		// itself valid.
		if (super.isValid() == false) {
			return false;
		}
		if (getCardApplication() != null && getCardApplication().isValid()) {
			return true;
		}
		return false;
	}

	@Override
	public void setAuthenticationPin(Secret authenticationPin) {
		super.setAuthenticationPin(authenticationPin);
		// Forwarded so the card application uses the same PIN when basicAuthenticate runs.
		getCardApplication().setAuthenticationPin(authenticationPin);
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName)
			throws SecurityApplicationException {
		super.setHashAlgorithmName(hashAlgorithmName);
		try {
			// The base class takes the name first; a card that rejects it makes the call fail with
			// a wrapped SecurityApplicationException.
			getCardApplication().setHashAlgorithmName(hashAlgorithmName);
		} catch (CardApplicationException e) {
			throw new SecurityApplicationException(e);
		}
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		super.setPasswordProvider(passwordProvider);
		getCardApplication().setPasswordProvider(passwordProvider);
	}

	@Override
	public String toString() {
		return getLabel();
	}

}

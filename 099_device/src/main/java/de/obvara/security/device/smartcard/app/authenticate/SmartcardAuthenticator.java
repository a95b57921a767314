/*
 * Adapts a smartcard authenticate application to CommonAuthenticator. Authentication,
 * deauthentication, signing and disposal are delegated to the card application, and card
 * exceptions are translated into the matching security application exceptions. The constructor
 * sets a first certificate path, and buildCertificatePath can replace it with one resolved through
 * validation providers. The PIN and password provider are mirrored into the card application. The
 * label combines the subject and the terminal name and is cached.
 */
package de.obvara.security.device.smartcard.app.authenticate;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.CommonAuthenticator;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.crypto.Secret;

import java.util.ArrayList;
import java.util.List;

/**
 * A minimal authentication oriented smartcard operator.
 * 
 */
public class SmartcardAuthenticator extends CommonAuthenticator {

	private final IAuthenticateApplication cardApplication;

	/**
	 * Read once from the card application at construction; every path and the label are built from
	 * this copy.
	 */
	private final ICardHolderCertificate certificate;

	/**
	 * Cache for getLabel, null until its first call.
	 */
	private String label;

	protected SmartcardAuthenticator(CommonDevice device,
			IAuthenticateApplication app) {
		super(device);
		cardApplication = app;
		certificate = app.getCardHolderCertificate();
		// The initial path is the holder certificate followed by its CA certificates in
		// sortCertificates order. A null holder certificate fails here on getCACertificates.
		List<IX509PublicKeyCertificate> result = new ArrayList<>();
		result.add(certificate);
		List<ICardPublicKeyCertificate> sorted = CertificateTools
				.sortCertificates(certificate.getCACertificates());
		result.addAll(sorted);
		setCertificatePath(result
				.toArray(new IX509PublicKeyCertificate[result.size()]));
	}

	/**
	 * Runs the base step first, then sets the prompt on the card before calling authenticate.
	 * Canceled, failed and timeout card exceptions keep their kind, and any remaining
	 * CardApplicationException becomes a SecurityApplicationException.
	 */
	@Override
	protected IConversation<Void> basicAuthenticate() {
		return super.basicAuthenticate().thenAccept(ignore -> {
			try {
				getCardApplication().setAuthenticationPrompt(getAuthenticationPrompt());
				getCardApplication().authenticate();
			} catch (CardAuthenticationCanceledException e) {
				throw new AuthenticationCanceled(e.getLocalizedMessage(), e);
			} catch (CardAuthenticationFailedException e) {
				throw new AuthenticationFailed(e.getLocalizedMessage(), e);
			} catch (CardAuthenticationTimeout e) {
				throw new AuthenticationTimeout(e.getLocalizedMessage(), e);
			} catch (CardApplicationException e) {
				throw new SecurityApplicationException(e
						.getLocalizedMessage(), e);
			}
		});
	}
	
	/**
	 * Resets the card application after the base deauthentication; a reset failure is rethrown as
	 * SecurityApplicationException.
	 */
	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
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
		if (getCardApplication() != null) {
			try {
				getCardApplication().getCardConnection().close(0);
			} catch (CardException e) {
				// dispose is also done in non happy cases (connection already
				// lost). just ignore this exception.
			}
		}
	}

	/**
	 * Signs on the card and returns the raw signature after checkExpectedResult. A
	 * SecurityApplicationException is rethrown untouched so the final catch-all does not wrap it
	 * again. The cancel, fail and timeout exceptions map as in basicAuthenticate, and any other
	 * exception is wrapped.
	 */
	protected byte[] basicSign(byte[] data) throws SecurityApplicationException {
		try {
			byte[] signature = getCardApplication().sign(data);
			checkExpectedResult(signature, data);
			return signature;
		} catch (SecurityApplicationException e) {
			throw e;
		} catch (CardAuthenticationCanceledException e) {
			throw new AuthenticationCanceled(e.getLocalizedMessage(), e);
		} catch (CardAuthenticationFailedException e) {
			throw new AuthenticationFailed(e.getLocalizedMessage(), e);
		} catch (CardAuthenticationTimeout e) {
			throw new AuthenticationTimeout(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Replaces the path with one that ValidationTools resolves from the holder certificate,
	 * looking up issuers in AdditionalCertificateProvider and in the holder's stored CA
	 * certificates. Both providers are unregistered in finally, even when resolution throws. A
	 * null or empty result leaves just the holder certificate, and a missing holder certificate
	 * gives an empty path.
	 */
	public void buildCertificatePath() {
		if (getCertificate() == null) {
			setCertificatePath(new IX509PublicKeyCertificate[0]);
		} else {
			CompositeCertificateProvider certificateProvider = new CompositeCertificateProvider();
			CollectionCertificateProvider smartcardCertsProvider = null;
			IX509Certificate[] chain;
			try {
				certificateProvider.registerCertificateProvider(AdditionalCertificateProvider.get());

				List<IX509Certificate> smartcardCerts = new ArrayList<>(getCertificate().getCACertificates());
				smartcardCertsProvider = new CollectionCertificateProvider(smartcardCerts);
				certificateProvider.registerCertificateProvider(smartcardCertsProvider);
				chain = ValidationTools.getCertificatePath(getCertificate(), true, certificateProvider);
			} finally {
				certificateProvider.unregisterCertificateProvider(AdditionalCertificateProvider.get());
				certificateProvider.unregisterCertificateProvider(smartcardCertsProvider);
			}
			if (chain == null || chain.length == 0) {
				setCertificatePath(new IX509PublicKeyCertificate[] {
						getCertificate() });
			} else {
				IX509PublicKeyCertificate[] result = new IX509PublicKeyCertificate[chain.length];
				// System.arraycopy throws ArrayStoreException if any chain entry is not an
				// IX509PublicKeyCertificate.
				System.arraycopy(chain, 0, result, 0, chain.length);
				setCertificatePath(result);
			}
		}
	}

	private void checkExpectedResult(byte[] signature, byte[] bytes) throws SecurityApplicationException {
	}

	protected IAuthenticateApplication getCardApplication() {
		return cardApplication;
	}

	@Override
	protected ICardHolderCertificate getCertificate() {
		return certificate;
	}

	/**
	 * Built once as subject label, " @ ", terminal name and then cached, so later changes to the
	 * terminal name are not reflected. toString returns this value too.
	 */
	public String getLabel() {
		if (label == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(CertificateTools.getSubjectLabel(certificate));
			sb.append(" @ "); //$NON-NLS-1$
			sb.append(getCardApplication().getCardConnection()
					.getCardTerminal().getName());
			label = sb.toString();
		}
		return label;
	}

	/**
	 * True only when the base check passes and a non-null card application reports itself valid.
	 */
	@Override
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		if (getCardApplication() != null
				&& getCardApplication().isValid()) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps the card application's PIN in step with the base; the card application must be
	 * non-null here.
	 */
	@Override
	public void setAuthenticationPin(Secret aPin) {
		super.setAuthenticationPin(aPin);
		getCardApplication().setAuthenticationPin(aPin);
	}

	/**
	 * Mirrors the password provider in the same way.
	 */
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

/*
 * Decrypts data with a smartcard application by plugging card operations into the common
 * decryptor's authenticate, decrypt, deauthenticate and dispose steps. Authentication runs after
 * the base step and sets the prompt on the card before asking it to authenticate. Decryption reads
 * the whole input into memory, sends it to the card and wraps the answer as in-memory data. The
 * PIN and the password provider are forwarded to the card application, so both layers hold the
 * same values.
 */
package de.obvara.security.device.smartcard.app.decrypt;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.decryption.CommonDecryptor;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

public class SmartcardDecryptor extends CommonDecryptor {

	private final IDecryptApplication cardApplication;

	/**
	 * Taken from the application once at construction and returned as is by getCertificate.
	 */
	private final ICardHolderCertificate certificate;

	/**
	 * 
	 * @param device
	 *            The device that provided the card application
	 * @param app
	 *            The card application
	 */
	public SmartcardDecryptor(SmartcardDevice device, IDecryptApplication app) {
		super(device);
		cardApplication = app;
		certificate = app.getCardHolderCertificate();
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		// thenAccept runs the card step only after the base authentication conversation has
		// finished, and the prompt is set before authenticate so the card can use it. Each card
		// failure becomes the matching application exception, with CardApplicationException caught
		// last as the general case.
		return super.basicAuthenticate().thenAccept(ignore -> {
			try {
				getCardApplication().setAuthenticationPrompt(getAuthenticationPrompt());
				getCardApplication().authenticate();
				return;
			} catch (CardAuthenticationCanceledException e) {
				throw new AuthenticationCanceled(e.getLocalizedMessage(), e);
			} catch (CardAuthenticationFailedException e) {
				throw new AuthenticationFailed(e.getLocalizedMessage(), e);
			} catch (CardAuthenticationTimeout e) {
				throw new AuthenticationTimeout(e.getLocalizedMessage(), e);
			} catch (CardApplicationException e) {
				throw new SecurityApplicationException(e.getLocalizedMessage(), e);
			}
		});
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// Base deauthentication runs first, then the card application is reset only if one is set;
		// a reset failure surfaces as SecurityApplicationException.
		if (getCardApplication() != null) {
			try {
				getCardApplication().reset();
			} catch (CardApplicationException e) {
				throw new SecurityApplicationException(e);
			}
		}
	}

	@Override
	protected IDecryptedData basicDecrypt(IEncryptedData encryptedData) throws SecurityApplicationException {
		try {
			// The whole encrypted input is loaded into a byte array before it is sent to the card.
			byte[] encryptedBytes = LocatorTools.getBytes(encryptedData.getLocator());
			byte[] decryptedBytes = getCardApplication().decrypt(encryptedBytes);

			// The result stays in memory under the name decryptedData with extension bin.
			ByteArrayLocator locator = new ByteArrayLocator(decryptedBytes, "decryptedData", "bin");
			return new DecryptedData(locator);
		} catch (CardApplicationException e) {
			// Card errors are reported with a KnownReason cause, while read errors on the input are
			// wrapped as they are.
			throw new SecurityApplicationException(new KnownReason(e.getLocalizedMessage(), e));
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		}
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		if (getCardApplication() != null) {
			try {
				// A failure to close the connection is swallowed so disposal still completes; the
				// base disposal has already run at this point.
				getCardApplication().getCardConnection().close(0);
			} catch (CardException e) {
				// ignore
			}
		}
	}

	public IDecryptApplication getCardApplication() {
		return cardApplication;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		// Valid only if the base is valid and a card application exists that reports itself valid.
		if (getCardApplication() == null) {
			return false;
		}
		if (!getCardApplication().isValid()) {
			return false;
		}
		return true;
	}

	@Override
	public void setAuthenticationPin(Secret authenticationPin) {
		super.setAuthenticationPin(authenticationPin);
		// Forwarded so the card application's authenticate call sees the same PIN as the base
		// decryptor.
		getCardApplication().setAuthenticationPin(authenticationPin);
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		super.setPasswordProvider(passwordProvider);
		getCardApplication().setPasswordProvider(passwordProvider);
	}
}

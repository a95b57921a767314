/*
 * Combines several card holder applications behind one: setting a certificate picks the child that
 * supports it, and authentication, PIN info and the certificate are then taken from that child.
 * PIN and prompt settings are pushed to every child, and the supported certificates are the union
 * of all children's.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.crypto.Secret;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractCompositeCardHolderApplication extends
		CardApplicationAdapter implements ICardHolderApplication {

	/**
	 * Handed out by getCardHolderApplications without a copy, so changes made by callers reach
	 * this composite.
	 */
	private final List<ICardHolderApplication> cardHolderApplications = new ArrayList<ICardHolderApplication>();

	/**
	 * Set only by setCardHolderCertificate; null until then, or when no child supports the given
	 * certificate.
	 */
	private ICardHolderApplication selectedApplication = null;

	public void addCardHolderApplication(ICardHolderApplication app) {
		if (app == null) {
			return;
		}
		cardHolderApplications.add(app);
	}

	@Override
	public void authenticate() throws CardApplicationException {
		if (getSelectedApplication() != null) {
			try {
				getSelectedApplication().authenticate();
			} catch (CardAuthenticationFailedException e) {
				// A failed authentication clears the PIN on this object and on every child before
				// the exception is rethrown.
				setAuthenticationPin(null);
				throw e;
			}
		} else {
			// Without a selected child there is nothing to authenticate, so
			// setCardHolderCertificate must be called first.
			throw new IllegalArgumentException(
					"credential doesn't belong to this application");
		}
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		if (getSelectedApplication() == null) {
			return null;
		}
		return getSelectedApplication().getAuthenticationPinInfo();
	}

	public List<ICardHolderApplication> getCardHolderApplications() {
		return cardHolderApplications;
	}

	@Override
	public ICardHolderCertificate getCardHolderCertificate() {
		if (getSelectedApplication() != null) {
			return getSelectedApplication().getCardHolderCertificate();
		}
		return null;
	}

	protected ICardHolderApplication getSelectedApplication() {
		return selectedApplication;
	}

	@Override
	public List<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		// The set drops certificates reported by more than one child, so the returned list does
		// not follow the children's order.
		Set<ICardHolderCertificate> result = new HashSet<ICardHolderCertificate>();
		for (ICardHolderApplication cardHolderApplication : cardHolderApplications) {
			result.addAll(cardHolderApplication
					.getSupportedCardHolderCertificates());
		}
		return new ArrayList<ICardHolderCertificate>(result);
	}

	@Override
	public void setAuthenticationPin(Secret secret) {
		super.setAuthenticationPin(secret);
		for (ICardHolderApplication cardHolderApplication : cardHolderApplications) {
			cardHolderApplication.setAuthenticationPin(secret);
		}
	}

	@Override
	public void setAuthenticationPrompt(String msg) {
		super.setAuthenticationPrompt(msg);
		for (ICardHolderApplication application : getCardHolderApplications()) {
			application.setAuthenticationPrompt(msg);
		}
	}

	@Override
	public void setCardHolderCertificate(ICardHolderCertificate cert) {
		// Every child is updated: those supporting cert receive it and the others get null; if
		// several support it, the last one in list order becomes the selected one.
		selectedApplication = null;
		for (ICardHolderApplication cardHolderApplication : cardHolderApplications) {
			if (cardHolderApplication.getSupportedCardHolderCertificates()
					.contains(cert)) {
				cardHolderApplication.setCardHolderCertificate(cert);
				selectedApplication = cardHolderApplication;
			} else {
				cardHolderApplication.setCardHolderCertificate(null);
			}
		}
	}

}

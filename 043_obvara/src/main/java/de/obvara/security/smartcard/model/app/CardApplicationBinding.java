/*
 * Pairs one card holder certificate info with the mechanisms it supports, and is read when the
 * adapter turns bindings into certificates. The mechanism list is created empty, only ever grows,
 * and is returned directly rather than as a copy.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.IMechanism;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a card holder certificate info to its supported mechanisms.
 * 
 */
public class CardApplicationBinding {

	private ICardHolderCertificateInfo cardHolderCertificateInfo;

	/**
	 * Final and never replaced, so callers of getMechanisms see every later addMechanism.
	 */
	private final List<IMechanism> mechanisms = new ArrayList<IMechanism>();

	public CardApplicationBinding() {
		super();
	}

	public void addMechanism(IMechanism mechanism) {
		mechanisms.add(mechanism);
	}

	public ICardHolderCertificateInfo getCardHolderCertificateInfo() {
		return cardHolderCertificateInfo;
	}

	public List<IMechanism> getMechanisms() {
		return mechanisms;
	}

	public void setCardHolderCertificateInfo(
			ICardHolderCertificateInfo cardHolderCertificateInfo) {
		this.cardHolderCertificateInfo = cardHolderCertificateInfo;
	}

}

/*
 * Base class for smartcard PIN operations. basicRun checks the license, then calls a subclass's
 * basicModifyCredential, which gets a card application from createCardApplication, picks a PIN
 * with getPinInfo, reads secrets from the args and calls releaseConnection in a finally block. The
 * card comes from the "card", "cardConnection" or "cardTerminal" args; when none of them yields a
 * card, a certificate filter built from the credential identifier arg finds a card holding a
 * matching certificate. createCardApplication sets the closeConnection and pinInfo fields, and
 * releaseConnection and getPinInfo read them later, so it must run first.
 */
package de.obvara.stage.security.device.smartcard.tools;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.StringTools;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract public class CommonCredentialProcessor extends CommonProcessor
		implements ICredentialProcessor {
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * True when this processor owns the connection and must close it on release; false when the
	 * caller passed a cardConnection, in which case release only resets the application. It stays
	 * true on the certificate-filter path, so the connection the detector leaves open gets closed.
	 */
	private boolean closeConnection;

	/**
	 * Set only on the certificate-filter path, from the matched cardholder certificate; getPinInfo
	 * then prefers it over the pin arg.
	 */
	private IPinInfo pinInfo;

	public CommonCredentialProcessor(IFactory factory) {
		super(factory);
		closeConnection = true;
	}

	abstract protected void basicModifyCredential() throws Exception;

	@Override
	final protected void basicRun() throws Exception {
		// The license is checked before any card access, so an unlicensed run touches no card.
		if (!isAuthorized()) {
			throw new CredentialModifierLicenseException();
		}
		basicModifyCredential();
	}

	/**
	 * The card is looked up in order: the card arg, then the card of the cardConnection arg, then
	 * the card in the cardTerminal arg. The result is never null: CardApplicationNotSupported is
	 * thrown when no path yields an application.
	 */
	protected <A extends ICardApplication> A createCardApplication(
			Class<A> appClass) throws Exception {
		ICardConnection cardConnection = getCardConnection();
		ICard card = getCard();
		if (card == null) {
			if (cardConnection == null) {
				ICardTerminal cardTerminal = getCardTerminal();
				if (cardTerminal != null) {
					card = cardTerminal.getCard();
				}
			} else {
				card = cardConnection.getCard();
			}
		}
		ICardApplication cardApplication = null;
		if (card != null) {
			if (cardConnection == null) {
				// The processor opened this connection itself, so it owns it and must close it.
				cardConnection = CardTools.connectTransacted(card, 30000);
				closeConnection = true;
			} else {
				closeConnection = false;
			}
			try {
				cardApplication = createCardApplication(appClass, cardConnection);
			} catch (Exception e) {
				// The connection is released on failure so an opened one does not stay open; a
				// caller's connection is left open because closeConnection is false.
				releaseConnection(cardConnection);
				throw e;
			}
		} else {
			// With no card at all, a filter from the credential identifier arg locates one; a null
			// filter leaves the application null and leads to the exception below.
			IX509CertificateFilter filter = CertificateFilterTools
					.getCertificateFilter(getArgs(), ARG_CREDENTIALIDENTIFIER);
			if (filter != null) {
				cardApplication = createCardApplication(appClass, filter);
			}
		}
		if (cardApplication == null) {
			throw new CardApplicationNotSupported(appClass);
		}
		return (A) cardApplication;
	}

	protected <A extends ICardApplication> A createCardApplication(
			Class<A> appClass, ICardConnection cardConnection) throws Exception {
		return CardProductTools.getCardProduct(cardConnection)
				.createCardApplication(cardConnection, appClass);
	}

	/**
	 * Returns null when no card holds a matching certificate; otherwise records the certificate's
	 * PIN info as a side effect.
	 */
	protected <A extends ICardApplication> A createCardApplication(
			Class<A> appClass, IX509CertificateFilter filter) throws Exception {
		CardHolderCertificateDetector detector = new CardHolderCertificateDetector(
				IExtractCertificateApplication.class);
		// The detector must leave its connection open, because the application built below runs on
		// it.
		detector.setCloseConnection(false);
		detector.setCertificateFilter(filter);
		CardHolderCertificateDetector.Result result = (CardHolderCertificateDetector.Result) detector
				.findFirst();
		if (result != null) {
			pinInfo = result.getCardHolderCertificate().getPinInfo();
			try {
				return CardProductTools.getCardProduct(
						result.getCardConnection()).createCardApplication(
						result.getCardConnection(), appClass);
			} catch (Exception e) {
				releaseConnection(result.getCardConnection());
				throw e;
			}
		}
		return null;
	}

	protected ICard getCard() {
		Object card = getArgs().get("card");
		if (card instanceof String) {
			// String values are not resolved
		}
		if (card instanceof ICard) {
			return (ICard) card;
		}
		return null;
	}

	protected ICardConnection getCardConnection() {
		Object cardConnection = getArgs().get("cardConnection");
		if (cardConnection instanceof String) {
			// String values are not resolved
		}
		if (cardConnection instanceof ICardConnection) {
			return (ICardConnection) cardConnection;
		}
		return null;
	}

	/**
	 * Unlike the card and connection args, a String value is resolved here, as a terminal name
	 * looked up through CardSystem.
	 */
	public ICardTerminal getCardTerminal() {
		Object cardTerminal = getArgs().get("cardTerminal");
		if (cardTerminal instanceof ICardTerminal) {
			return (ICardTerminal) cardTerminal;
		}
		if (cardTerminal instanceof String) {
			return CardSystem.get().getCardTerminal((String) cardTerminal);
		}
		return null;
	}

	/**
	 * A non-empty list gives its first element, e.g. ["1234","5678"] gives the secret for "1234";
	 * any other value, including an empty list, is converted as a whole.
	 */
	protected Secret getNewSecret() {
		Object newSecret = getArgs().get(ARG_NEWSECRET);
		if (newSecret instanceof List && ((List<?>) newSecret).size() > 0) {
			return CryptoTools.toSecret(((List<?>) newSecret).get(0));
		} else {
			return CryptoTools.toSecret(newSecret);
		}
	}

	/**
	 * A list gives one secret per element in list order, and an empty list gives an empty array;
	 * any other value gives a one-element array.
	 */
	protected Secret[] getNewSecrets() {
		Secret[] newSecrets = null;
		Object newSecret = getArgs().get(ARG_NEWSECRET);
		if (newSecret instanceof List) {
			newSecrets = new Secret[((List<?>) newSecret).size()];
			int i = 0;
			for (Iterator<?> iterator = ((List<?>) newSecret).iterator(); iterator
					.hasNext();) {
				newSecrets[i] = CryptoTools.toSecret(iterator.next());
				i++;
			}
		} else {
			newSecrets = new Secret[] { CryptoTools.toSecret(newSecret) };
		}
		return newSecrets;
	}

	/**
	 * The PIN is picked in this order: the certificate-derived pinInfo, then the pin arg. With no
	 * pin arg, only a single available PIN is chosen. An IPinInfo is returned as is. A String is
	 * read as properties: "id" is matched first, then "reference" as an integer. Other types or no
	 * match give null.
	 */
	protected IPinInfo getPinInfo(Collection<IPinInfo> availablePinInfos) {
		if (pinInfo != null) {
			// we found this from the certificate provided by caller
			return pinInfo;
		}
		Object pin = getArgs().get(ARG_PIN);
		if (pin == null) {
			if (availablePinInfos.size() == 1) {
				// OK, just take the one and only
				return availablePinInfos.iterator().next();
			}
			return null;
		}
		if (pin instanceof IPinInfo) {
			return (IPinInfo) pin;
		} else if (pin instanceof String) {
			Map<String, Object> propertyMap = Converter.asMap((String) pin);
			String pinId = (String) propertyMap.get("id");
			if (!StringTools.isEmpty(pinId)) {
				// Ids are compared after trimming, so " auth " matches "auth".
				pinId = pinId.trim();
				for (IPinInfo pinInfo : availablePinInfos) {
					if (pinId.equals(pinInfo.getId())) {
						return pinInfo;
					}
				}
			}
			String pinReference = (String) propertyMap.get("reference");
			if (!StringTools.isEmpty(pinReference)) {
				try {
					// For example, " 3 " parses to 3; text that is not a number ends in the catch
					// and gives null.
					int reference = Integer.parseInt(pinReference.trim());
					for (IPinInfo pinInfo : availablePinInfos) {
						if (reference == pinInfo.getReference()) {
							return pinInfo;
						}
					}
				} catch (NumberFormatException e) {
					// no correct pin description
				}
				return null;
			}
		}
		return null;
	}

	protected Secret getSecret() {
		// Read as a hidden secret, with Secret.EMPTY as the default when the arg is absent.
		return ArgTools.getSecretHide(getArgs(), ARG_SECRET, Secret.EMPTY);
	}

	private boolean isAuthorized() {
		return CredentialModifierLicense.isAuthorized();
	}

	protected boolean isCloseConnection() {
		return closeConnection;
	}

	/**
	 * Safe to call with null. An owned connection is closed. Otherwise the application is reset so
	 * the caller can keep using its connection, and a failed reset is ignored.
	 */
	protected void releaseConnection(ICardApplication cardApplication) {
		if (cardApplication == null) {
			return;
		}
		if (isCloseConnection()) {
			releaseConnection(cardApplication.getCardConnection());
		} else {
			try {
				cardApplication.reset();
			} catch (CardApplicationException e) {
				// ok
			}
		}
	}

	/**
	 * Closes only owned connections, and swallows CardException so that cleanup in a finally block
	 * does not hide an earlier exception.
	 */
	protected void releaseConnection(ICardConnection cardConnection) {
		if (cardConnection == null) {
			return;
		}
		if (isCloseConnection()) {
			try {
				cardConnection.close(0);
			} catch (CardException e) {
				// ok
			}
		}
	}
}

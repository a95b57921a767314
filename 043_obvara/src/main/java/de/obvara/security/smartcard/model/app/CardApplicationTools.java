/*
 * Helps card application code in three ways: it builds the localized PIN prompt shown before
 * authentication, it fetches and caches card holder certificates per application type on the card
 * object, and it maps a signature need to the application interface to request. Certificate lookup
 * first checks the card's attribute cache. It opens a card application through the connection's
 * card product only when nothing is cached, and it stores the result for later calls.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.TaggedAttribute;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;

import java.util.Collection;

public class CardApplicationTools {
	/**
	 * Base key of the certificate cache; it is tagged with the application type, so each type gets
	 * its own cache entry on the card.
	 */
	private static Attribute ATTR_CARDHOLDERCERTIFICATES = new Attribute(
			"cardHolderCertificates");

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Picks one of four message keys: secure PIN entry or GUI entry, each with or without
	 * certificate details. Without a certificate only the terminal name and PIN label are filled
	 * in; with one, the subject, usage and restriction labels are added.
	 */
	public static IMessage getAuthenticationPrompt(ICard card, IPinInfo pinInfo,
			IX509PublicKeyCertificate certificate, boolean securePinEntry) {
		String terminalLabel = card.getCardTerminal().getName();
		String pinLabel = pinInfo.getLabel();

		if (certificate == null) {
			if (securePinEntry) {
				return Msg.getMessage(
						"CardApplicationTools.authenticationPromptSPEPlain", //$NON-NLS-1$
						terminalLabel, pinLabel);
			} else {
				return Msg.getMessage(
						"CardApplicationTools.authenticationPromptGUIPlain", //$NON-NLS-1$
						terminalLabel, pinLabel);
			}
		}
		String subjectLabel = CertificateTools.getSubjectLabel(certificate);
		String usageLabel = CertificateTools.getUsageLabel(certificate);
		String restrictionLabel = CertificateTools.getRestrictionLabel(certificate);
		if (securePinEntry) {
			return Msg.getMessage(
					"CardApplicationTools.authenticationPromptSPECertificate", //$NON-NLS-1$
					terminalLabel, pinLabel, subjectLabel, usageLabel, restrictionLabel);
		} else {
			return Msg
					.getMessage(
							"CardApplicationTools.authenticationPromptGUICertificate", //$NON-NLS-1$
							terminalLabel, pinLabel, subjectLabel, usageLabel,
							restrictionLabel);
		}
	}

	/**
	 * Get {@link ICardHolderCertificate}s from a smartcard.
	 * 
	 * The certificates are retrieved from an attribute from the card
	 * {@link Attribute} or from a card holder application of given application
	 * type.
	 * 
	 * Note that a {@link ICardHolderApplication} for the given application type
	 * needs to be contacted to retrieve the certificates.
	 * 
	 * @param card
	 * @param applicationType
	 * @param connection
	 * @return
	 * @throws CardApplicationException
	 */
	public synchronized static <T extends ICardApplication> Collection<ICardHolderCertificate> getCardHolderCertificates(
			ICard card, Class<T> applicationType, ICardConnection connection)
			throws CardApplicationException {
		TaggedAttribute attr = new TaggedAttribute(ATTR_CARDHOLDERCERTIFICATES,
				applicationType);
		@SuppressWarnings("unchecked")
		Collection<ICardHolderCertificate> certs = (Collection<ICardHolderCertificate>) card
				.getAttribute(attr);
		// A cached collection is returned as is, even when empty, and no connection is needed
		// then.
		if (certs != null) {
			return certs;
		}
		// Without a cache hit the certificates can only be read from the card, so a missing
		// connection is an error.
		if (connection == null) {
			throw new CardApplicationException("card holder certificates not available");
		}
		ICardProduct product = CardProductTools.getCardProduct(connection);
		// The created application must implement ICardHolderApplication, or the cast below throws
		// a ClassCastException.
		T app = product.createCardApplication(connection, applicationType);
		ICardHolderApplication certSupport = (ICardHolderApplication) app;
		certs = certSupport.getSupportedCardHolderCertificates();
		// Caches the result so later calls for this card and application type skip the card
		// access; the method is synchronized on the class, so a concurrent caller waits and then
		// finds the cached value.
		card.setAttribute(attr, certs);
		return certs;
	}

	public static Class<? extends ISignApplication> getSignApplicationType(
			boolean nonRepudiation) {
		if (nonRepudiation) {
			return IQSignApplication.class;
		}
		return ISignApplication.class;
	}

	/**
	 * A null usage is treated like a usage without non-repudiation and yields ISignApplication.
	 */
	public static Class<? extends ICardApplication> getSignApplicationType(
			CertificateUsage certificateUsage) {
		if (certificateUsage != null && certificateUsage.isSignatureWithNonRepudiation()) {
			return IQSignApplication.class;
		}
		return ISignApplication.class;
	}

	private CardApplicationTools() {
	}

}

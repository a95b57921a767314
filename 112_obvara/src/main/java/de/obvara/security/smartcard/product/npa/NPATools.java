package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.message.IMessageBundle;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for reading the PKCS#15 structure of the card and keeping it on the card object.
 */
public class NPATools {

	private static final Logger Log = LoggerFactory
			.getLogger(NPATools.class);

	static private final IMessageBundle Msg = PACKAGE.Messages;

	private static final Attribute ATTR_PKCS15 = new Attribute("pkcs15");

	/**
	 * Fetch the PKCS#15 structure from the smart card
	 * 
	 * @param product
	 *            the card product implementation for accessing the CIA file
	 *            system
	 * @param connection
	 *            the smart card connection
	 * @return The read PKCS#15 structure
	 * @throws CardApplicationException
	 */
	public static Pkcs15Structure getPkcs15(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		if (lookupPkcs15(connection) == null) {
			initPkcs15(product, connection);
		}
		return lookupPkcs15(connection);
	}

	/**
	 * Create and initialize a PKCS#15 structure from card information (this
	 * will select files and read information from the card!)
	 * 
	 * @param product
	 *            the card product implementation for accessing the CIA file
	 *            system
	 * @param connection
	 *            the smart card connection
	 * @throws CardApplicationException
	 */
	public static void initPkcs15(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		Pkcs15Structure pkcs15 = new Pkcs15Structure();
		pkcs15.setPKCS15AID(product.getCardInfo().lookupFileSelector(
				"AID_CIAESIGN"));
		pkcs15.setApplicationAID(product.getCardInfo().lookupFileSelector(
				"AID_ESIGN"));
		pkcs15.initialize(product, connection);

		// QES certificates are preferred; signature certificates are used only when the card
		// reports no QES certificate.
		Collection<Pkcs15CardHolderCertificateInfo> sigCertInfos = pkcs15
				.getCardHolderCertificateInfosQes();
		if (sigCertInfos.size() == 0) {
			sigCertInfos = pkcs15.getCardHolderCertificateInfosSignature();
		}

		// Only the first certificate gets the length limits of PIN.QSIG copied onto its PIN codec;
		// with no certificate, nothing is changed.
		if (sigCertInfos.size() >= 1) {
			Pkcs15CardHolderCertificateInfo ci = sigCertInfos.iterator()
					.next();
			IPinInfo pi = product.getCardInfo().lookupPinInfo(
					"PIN.QSIG");
			((CommonPinCodec) ci.getPinInfo().getPinCodec())
					.setMinCharacters(pi.getPinCodec().getMinCharacters());
			((CommonPinCodec) ci.getPinInfo().getPinCodec())
					.setMaxCharacters(pi.getPinCodec().getMaxCharacters());
		}

		// Stored on the card rather than the connection, so every connection to the same card sees
		// it.
		connection.getCard().setAttribute(ATTR_PKCS15, pkcs15);
	}

	/**
	 * Fetch the read PKCS#15 structure connected to the card of this
	 * connection
	 * 
	 * @param connection
	 *            the smart card connection
	 * @return The read PKCS#15 structure
	 */
	protected static Pkcs15Structure lookupPkcs15(ICardConnection connection) {
		return (Pkcs15Structure) connection.getCard().getAttribute(
				ATTR_PKCS15);
	}

}

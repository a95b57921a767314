/*
 * Static helpers that find the card's PACE and file-system applications through the card product
 * of a connection. establishPaceChannel keeps an existing channel when it already matches the PIN
 * and CHAT and, if a selector is given, that file is still selected. Otherwise it destroys the
 * channel where supported, resets selection to the root and establishes a new channel, retrying
 * once after a PaceProtocolException. isCardSecurityReadable probes the card by reading
 * EF.CardSecurity.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationCardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;

public final class PaceTools {

	public static void establishPaceChannel(ICardConnection connection,
			CardFileSelector as, IPinInfo pinInfo, byte[] rt, String oid,
			byte[] chatBytes) throws CardApplicationException {
		IPaceApplication paceApp = getPaceApplication(connection);
		PaceInputEstablishChannel pivEstablish = new PaceInputEstablishChannel();
		try {
			CertificateHolderAuthorizationTemplate chat = CertificateHolderAuthorizationTemplate
					.create(oid, chatBytes);
			pivEstablish.setPinInfo(pinInfo);
			pivEstablish.setChat(chat);
			pivEstablish.setPin(rt);
			pivEstablish.setCertificateDescription(null);
			// Reuse requires both a matching channel and either no selector or one already
			// selected; an unselected selector forces a full re-establishment.
			if (paceApp.isPaceEstablished(pinInfo, chat)
					&& (as == null || getFileSystem(connection)
							.isSelected(as))) {
				return;
			}
			// When destroy is unsupported, the new channel is established without tearing down the
			// old one.
			if (paceApp.supportsDestroy()) {
				paceApp.destroyPaceChannel();
			}
			// A failed root selection is ignored so that establishment is still attempted.
			try {
				getFileSystem(connection).selectRoot(false);
			} catch (CardApplicationException e) {
				// ok, may happen
			}
			paceApp.establishPaceChannel(pivEstablish);
			return;
		} catch (PaceProtocolException e) {
			// retry once with the same input
			paceApp.establishPaceChannel(pivEstablish);
			return;
		} catch (Exception e) {
			// Wraps every other failure from the steps above, including CardApplicationExceptions.
			// A failure inside the retry is not caught by this sibling handler and propagates as
			// is.
			throw CardApplicationException.create(e);
		}
	}

	protected static IFileSystemApplication getFileSystem(
			ICardConnection connection) throws CardApplicationException {
		ICardProduct cardProduct = CardProductTools.getCardProduct(connection);
		return cardProduct.createCardApplication(connection,
				IFileSystemApplication.class);
	}

	public static IPaceApplication getPaceApplication(
			ICardConnection connection) throws CardApplicationException {
		try {
			ICardProduct cardProduct = CardProductTools
					.getCardProduct(connection);
			IPaceApplication application = cardProduct.createCardApplication(
					connection, IPaceApplication.class);
			// A null application or one without PACE support ends the same way as a creation
			// exception: with CardApplicationNotSupported.
			if ((application != null) && application.supportsPace()) {
				return application;
			}
		} catch (CardApplicationException e) {
			// reported as not supported below
		}
		throw new CardApplicationNotSupported(IPaceApplication.class);
	}

	/**
	 * Return true, if EF.CardSecurity can be read from the card.
	 * 
	 * @param connection
	 *            The card to be evaluated.
	 * 
	 * @return true, if EF.CardSecurity can be read from the card.
	 * 
	 * @throws CardApplicationException
	 */
	public static boolean isCardSecurityReadable(ICardConnection connection)
			throws CardApplicationException {
		try {
			ICardProduct cardProduct = CardProductTools
					.getCardProduct(connection);
			IFileSystemApplication app = cardProduct.createCardApplication(
					connection, IFileSystemApplication.class);
			app.readBinary(cardProduct.getCardInfo().lookupFileSelector(
					"EF.CardSecurity"));
			// Readable means readBinary returned without an exception; the file content itself is
			// discarded.
			return true;
		} catch (CardApplicationCardReset e) {
			// Card reset and card unavailable are rethrown so callers see connection problems. Any
			// other failure, such as a failed file lookup or read, yields false.
			throw e;
		} catch (CardApplicationCardUnavailable e) {
			throw e;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Private constructor; the class only offers static methods.
	 */
	private PaceTools() {
		super();
	}

}

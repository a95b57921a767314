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

	/**
	 * Reuses an existing matching PACE context when possible; otherwise destroys any context,
	 * selects the root and establishes a new channel. A PaceProtocolException causes exactly one
	 * retry with the same input; the retry's own failure is not wrapped. Other exceptions are
	 * rethrown as CardApplicationException.
	 */
	public static void establishPaceChannel(ICardConnection connection, CardFileSelector targetDir, IPinInfo pacePinInfo, byte[] pacePin,
			String chatId, byte[] discretionaryData) throws CardApplicationException {
		IPaceApplication paceApp = PaceTools.getPaceApplication(connection);
		PaceInputEstablishChannel input = new PaceInputEstablishChannel();
		try {
			CertificateHolderAuthorizationTemplate chat = CertificateHolderAuthorizationTemplate
					.create(chatId, discretionaryData);
			input.setPinInfo(pacePinInfo);
			input.setChat(chat);
			input.setPin(pacePin);
			// No certificate description is sent on this path.
			input.setCertificateDescription(null);
			// keep an already established matching pace context
			if (paceApp.isPaceEstablished(pacePinInfo, chat)) {
				if (targetDir == null) {
					// no need to select a dir - pace context ok
					return;
				}
				// A matching context is only kept if the requested directory is already selected;
				// otherwise the channel is rebuilt.
				if (PaceTools.getFileSystem(connection).isSelected(targetDir)) {
					// test for the right context
					return;
				}
			}
			if (paceApp.supportsDestroy()) {
				// kill any other context before establishing a new one
				paceApp.destroyPaceChannel();
			}
			try {
				// Root selection failure is tolerated, so the card may stay in its current
				// directory.
				PaceTools.getFileSystem(connection).selectRoot(false);
			} catch (CardApplicationException e) {
				// ignore, establishing the channel does not depend on it
			}
			paceApp.establishPaceChannel(input);
		} catch (PaceProtocolException e) {
			// on a protocol exception try once more to establish the channel
			paceApp.establishPaceChannel(input);
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}

	protected static IFileSystemApplication getFileSystem(ICardConnection connection)
			throws CardApplicationException {
		ICardProduct cardProduct = CardProductTools.getCardProduct(connection);
		return cardProduct.createCardApplication(connection, IFileSystemApplication.class);
	}

	/**
	 * Retrieve the pace application from the card product of a connection
	 * 
	 * @param connection
	 *            The card connection to retrieve the pace application for.
	 * @return The pace application retrieved.
	 * @throws CardApplicationException
	 *             If no pace application can be retrieved.
	 */
	public static IPaceApplication getPaceApplication(ICardConnection connection) throws CardApplicationException {
		// Any failure, including a missing card product or no PACE support, is reported as
		// CardApplicationNotSupported; the original cause is dropped.
		try {
			ICardProduct cardProduct = CardProductTools.getCardProduct(connection);
			IPaceApplication paceApp = cardProduct.createCardApplication(connection, IPaceApplication.class);
			if (paceApp == null || !paceApp.supportsPace()) {
				throw new CardApplicationNotSupported(IPaceApplication.class);
			}
			return paceApp;
		} catch (CardApplicationException e) {
			throw new CardApplicationNotSupported(IPaceApplication.class);
		}
	}

	/**
	 * Test, if the EF.CardSecurity is readable.
	 * <p>
	 * However this test MAY fail if the card is not set up to a specific state,
	 * so it MAY return false even if CardSecurity is supported.
	 * 
	 * @return True, if the EF.CardSecurity is supported.
	 * @throws CardApplicationException
	 *             If the card was reset or is unavailable.
	 */
	public static boolean isCardSecurityReadable(ICardConnection connection) throws CardApplicationException {
		// Reads EF.CardSecurity; card reset and unavailability are passed up, while every other
		// failure, including a missing file selector, simply yields false.
		try {
			ICardProduct product = CardProductTools.getCardProduct(connection);
			IFileSystemApplication fileSystem = product.createCardApplication(connection, IFileSystemApplication.class);
			CardFileSelector selector = product.getCardInfo().lookupFileSelector("EF.CardSecurity");
			fileSystem.readBinary(selector);
			return true;
		} catch (CardApplicationCardReset e) {
			// we may pass a card application reset upwards
			throw e;
		} catch (CardApplicationCardUnavailable e) {
			// we may pass a card not available upwards
			throw e;
		} catch (Exception e) {
			return false;
		}
	}

	private PaceTools() {
		super();
	}

}

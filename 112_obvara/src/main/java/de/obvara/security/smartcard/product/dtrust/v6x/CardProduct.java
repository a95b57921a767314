/*
 * Decides the createQSigRestriction result for this card product from the card's serial number. It
 * opens the card-state application on the given connection, reads the serial as text and maps
 * certain serial prefixes to fixed integers.
 */
package de.obvara.security.smartcard.product.dtrust.v6x;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.yalf.api.ILogger;

public class CardProduct extends CiCardProduct {

	private static final ILogger Log = PACKAGE.Log;

	public CardProduct() {
		super();
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		// The method returns 1 when the serial is null, when no prefix matches and when reading
		// fails. Only the listed prefixes yield -1 or 100.
		try {
			ICardStateApplication cardState = createCardApplication(connection,
					ICardStateApplication.class);
			String sn = cardState.getSerialNumber();
			if (sn == null) {
				return 1;
			}
			// No listed prefix is a prefix of another, so test order does not matter. For example,
			// a serial starting 92760032134 fails the first two tests and returns 100.
			if (sn.startsWith("92760032132")) { //$NON-NLS-1$
				return 1;
			}
			if (sn.startsWith("92760032133")) { //$NON-NLS-1$
				return -1;
			}
			if (sn.startsWith("92760032134")) { //$NON-NLS-1$
				return 100;
			}
			if (sn.startsWith("92760032137")) { //$NON-NLS-1$
				return 1;
			}
			if (sn.startsWith("92760032138")) { //$NON-NLS-1$
				return -1;
			}
			return 1;
		} catch (Exception e) {
			// Any exception, including CardApplicationException, is logged at debug level and
			// swallowed, so callers never see a failure from this method.
			Log.debug("{} reading card serial failed", new Object[] { this, e }); //$NON-NLS-1$
			return 1;
		}
	}

}

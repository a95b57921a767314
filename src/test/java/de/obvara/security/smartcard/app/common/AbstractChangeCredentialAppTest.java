package de.obvara.security.smartcard.app.common;

import static org.junit.jupiter.api.Assertions.assertFalse;

import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.standard.StandardCardSystem;
import de.obvara.security.smartcard.model.CardProductOutlet;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.CiCardProductFactory;
import de.obvara.security.smartcard.pcsc.PCSCContextFactory;
import de.obvara.security.smartcard.standin.CardStandInProvider;
import de.obvara.tools.crypto.Secret;

import javax.smartcardio.TerminalFactory;

import org.junit.jupiter.api.Test;

/**
 * A PIN change on the card stand-in over a connection without a transaction.
 */
class AbstractChangeCredentialAppTest {

	@Test
	void changeCredentialEndsTheTransactionItBegan() throws Exception {
		// the generic card product, as the desktop program's smart card instrument declares it
		CiCardProductFactory factory = new CiCardProductFactory();
		factory.setId("de.obvara.security.smartcard.product.generic.v10");
		factory.setCardInfoFile("/de/obvara/security/smartcard/product/generic/v10/card.xml");
		CardProductOutlet.get().registerCardProductFactory(factory);
		StandardCardSystem cardSystem = new StandardCardSystem(new PCSCContextFactory.Context(
				TerminalFactory.getInstance(CardStandInProvider.TYPE, null, new CardStandInProvider())));
		ICardConnection connection = CardTools.connectShared(cardSystem.getCardTerminals()[0].getCard(), 5000);
		try {
			IChangeCredentialApplication app = CardProductTools.getCardProduct(connection)
					.createCardApplication(connection, IChangeCredentialApplication.class);
			app.setPinInfo(app.getSupportedPinInfos().iterator().next());
			app.setOldPin(Secret.hide("123456".toCharArray()));
			app.setNewPin(Secret.hide("654321".toCharArray()));
			app.changeCredential();
			assertFalse(connection.isTransactionActive());
			app.setOldPin(Secret.hide("654321".toCharArray()));
			app.setNewPin(Secret.hide("123456".toCharArray()));
			app.changeCredential();
			assertFalse(connection.isTransactionActive());
		} finally {
			connection.close(0);
		}
	}
}

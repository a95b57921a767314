package de.obvara.security.smartcard.os.cardos;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.model.ICardInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * The transport PIN state of a CardOS card, read from EF.QES_TRANSPORT_PIN_STATE.
 */
class PinStateAppTest {

	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Test
	void failedReadOfTheTransportPinStateIsReadAgain() throws Exception {
		int[] reads = { 0 };
		// the first read of the state record fails (a card error), the second gives a used state
		IFileSystemApplication fileSystem = stub(IFileSystemApplication.class, (proxy, method, args) -> {
			if (reads[0]++ == 0) {
				throw new CardApplicationException("card removed");
			}
			return new byte[] { 0, 0, 1 };
		});
		ICardInfo cardInfo = stub(ICardInfo.class, (proxy, method, args) -> null);
		ICardProduct product = stub(ICardProduct.class, (proxy, method, args) -> cardInfo);
		PinStateApp app = new PinStateApp() {
			@Override
			public ICardProduct getCardProduct() {
				return product;
			}

			@Override
			protected IFileSystemApplication getFileSystem() {
				return fileSystem;
			}
		};
		assertThrows(CardApplicationException.class, app::isQSigTransportPinActive);
		assertFalse(app.isQSigTransportPinActive());
	}
}

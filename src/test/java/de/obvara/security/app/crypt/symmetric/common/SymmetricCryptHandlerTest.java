package de.obvara.security.app.crypt.symmetric.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.security.app.crypt.symmetric.impl.Serpent128CBCCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.Serpent128CFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.Serpent128ECBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.Serpent128OFBCryptHandler;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.locator.LocatorTools;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Encrypt and decrypt with the symmetric crypt handlers of the software device.
 */
class SymmetricCryptHandlerTest {

	@Test
	void roundTripEachHandler() throws Exception {
		new BouncyCastleProviderInstaller().install();
		ISymmetricCryptHandlerRegistry registry = SymmetricCryptHandlerRegistry.get();
		List<ISymmetricCryptHandler> handlers = new ArrayList<>();
		// Handlers are found by algorithm name or by object identifier. A name the registry cannot
		// resolve fails the test with that name as the message.
		for (String name : new String[] { "2.16.840.1.101.3.4.1.2", "AES-128 (CFB)", "AES-192 (ECB)",
				"AES-256 (OFB)", "AES-256 (CBC)", "1.2.840.113549.3.7" }) {
			ISymmetricCryptHandler handler = registry.lookupHandler(name);
			assertNotNull(handler, name);
			handlers.add(handler);
		}
		// The Serpent handlers are not taken from the registry. They are built directly on the
		// first device of the software provider.
		CommonDevice device = (CommonDevice) DeviceTools.toDeviceProvider(SoftwareDeviceProvider.class)
				.listDevices(null).next();
		handlers.add(new Serpent128ECBCryptHandler(device) {
		});
		// the Serpent modes with an IV keep it with the encrypted data
		handlers.add(new Serpent128CBCCryptHandler(device));
		handlers.add(new Serpent128CFBCryptHandler(device));
		handlers.add(new Serpent128OFBCryptHandler(device));

		// The text is 41 bytes, longer than two 16-byte blocks, so every mode has to handle more
		// than one block.
		byte[] plain = "a plain text longer than one cipher block".getBytes(StandardCharsets.UTF_8);
		for (ISymmetricCryptHandler handler : handlers) {
			IKeyEncryptedData encrypted = handler.encrypt(plain);
			byte[] cipherText = LocatorTools.getBytes(encrypted.getLocator());
			// The cipher text must differ from the plain text, which catches a handler that passes
			// the data through unchanged.
			assertFalse(Arrays.equals(plain, cipherText), handler.getAlgorithmName());
			assertArrayEquals(plain, handler.decrypt(encrypted), handler.getAlgorithmName());
			// a key read back from its encoding decrypts as well
			IKeyEncryptedData again = handler.encrypt(plain, handler.parseKey(encrypted.getKey()));
			assertArrayEquals(plain, handler.decrypt(again), handler.getAlgorithmName());
		}
	}

}

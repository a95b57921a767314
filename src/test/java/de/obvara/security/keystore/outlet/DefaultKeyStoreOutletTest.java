package de.obvara.security.keystore.outlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The outlet caches the key store of a file and loads it again once the file has changed.
 */
class DefaultKeyStoreOutletTest {

	@Test
	void fixedFileIsLoadedAfterAFailedLoad(@TempDir Path dir) throws Exception {
		File file = dir.resolve("store.jks").toFile();
		Files.write(file.toPath(), "no key store".getBytes());
		DefaultKeyStoreOutlet outlet = new DefaultKeyStoreOutlet();
		assertThrows(IOException.class, () -> outlet.lookupKeyStore(file, "JKS"));

		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(null, null);
		try (OutputStream out = new FileOutputStream(file)) {
			keyStore.store(out, "secret".toCharArray());
		}
		file.setLastModified(file.lastModified() + 10000);
		assertEquals(0, outlet.lookupKeyStore(file, "JKS").size());
	}
}

package com.rentatix.security.document.decryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.rentatix.document.text.TextDocumentType;
import com.rentatix.security.method.pkcs7.decryption.PKCS7DocumentDecryptorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The decrypted content goes to its own target (a temporary file of the content's type); the
 * interim file the decryptor wrote it to first is removed, so that no second plaintext copy is left.
 */
class CommonDocumentDecryptorTest {

	@Test
	void decryptedContentIsCopiedToItsTargetAndTheInterimFileRemoved(@TempDir Path dir) throws Exception {
		Path envelope = Files.write(dir.resolve("letter.txt.p7m"), "sealed".getBytes(StandardCharsets.UTF_8));
		// A one-element array, so the anonymous class can record the interim file for the check at
		// the end.
		File[] interim = new File[1];
		try (IDocument<?> document = new TextDocumentType().createFromLocator(new FileLocator(envelope.toFile()),
				Args.create())) {
			CommonDocumentDecryptor decryptor = new CommonDocumentDecryptor(new PKCS7DocumentDecryptorFactory(),
					document) {
				// Replaces the real PKCS#7 decryption. It writes "plain" to the locator the
				// decryptor hands in, which is the interim file.
				@Override
				protected IDecryptedData decrypt(IDocument document, ILocator targetLoc) throws Exception {
					// Assumes the interim locator is a FileLocator; any other kind fails with
					// ClassCastException.
					interim[0] = ((FileLocator) targetLoc).getFile();
					try (OutputStream out = targetLoc.getOutputStream()) {
						out.write("plain".getBytes(StandardCharsets.UTF_8));
					}
					return new DecryptedData(targetLoc);
				}
			};
			ILocator target = ((IDecryptedData) decryptor.getResult()).getLocator();
			assertEquals("plain", new String(LocatorTools.getBytes(target), StandardCharsets.UTF_8));
			// The envelope is named letter.txt.p7m, and the target must carry the type "txt".
			assertEquals("txt", target.getType());
			// Checked while the document is still open, so the interim file must be gone by the
			// time getResult returns.
			assertFalse(interim[0].exists(), interim[0] + " left");
		}
	}
}

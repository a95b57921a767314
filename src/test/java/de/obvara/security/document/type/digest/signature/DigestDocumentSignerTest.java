package de.obvara.security.document.type.digest.signature;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.document.model.IDocument;
import de.obvara.document.type.digest.DigestDocumentType;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.document.type.pkcs7.signature.PKCS7DocumentSignerTest;
import de.obvara.security.document.type.pkcs7.signature.TestIdentity;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A detached CMS signature over a hash alone (a digest document); it validates against the
 * content the hash was taken from.
 */
class DigestDocumentSignerTest {

	@BeforeAll
	static void install() {
		TestIdentity.install();
	}

	@Test
	void signHashThenValidateAgainstContent(@TempDir Path dir) throws Exception {
		byte[] content = "<invoice total=\"12.50\"/>".getBytes(StandardCharsets.UTF_8);
		// The content sits in the same directory under the name of the signature without ".p7s";
		// validation is given only the signature file.
		Files.write(dir.resolve("invoice.xml"), content);
		// The digest document holds only the SHA-256 digest; the signer never sees the content
		// itself.
		IDocument<?> digest = new DigestDocumentType().createFromImpl(null,
				DigestTools.createDigester("SHA-256").digest(content));

		((IProcessor<?>) new DigestDocumentSignerFactory().createInstance(Args.createNamed("document", digest,
				"digestSigner", TestIdentity.createSigner(), "locator",
				dir.resolve("invoice.xml.p7s").toString()))).getResult();

		// The signature goes to the locator given above, since this digest document is created
		// without a locator of its own.
		IVSSignatureEntry entry = PKCS7DocumentSignerTest.validate(dir.resolve("invoice.xml.p7s").toFile());
		assertTrue(entry.getSignatureState().isValid(), entry::toString);
	}
}

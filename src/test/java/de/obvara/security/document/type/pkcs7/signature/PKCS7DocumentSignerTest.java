package de.obvara.security.document.type.pkcs7.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.pkcs7.PKCS7SignatureDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.document.type.pkcs7.validation.PKCS7DocumentValidatorFactory;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.LocatorTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A document signed into a detached (.p7s) and an enveloping (.p7m) PKCS#7 signature, and
 * the detached signature validated against the document.
 */
public class PKCS7DocumentSignerTest {

	@BeforeAll
	static void install() {
		TestIdentity.install();
	}

	/**
	 * Shared with other signing tests: loads and validates a signature file and returns its first
	 * signature entry.
	 */
	public static IVSSignatureEntry validate(File signatureFile) throws Exception {
		IDocument<?> signature = DocumentTools.load(signatureFile);
		IVSDocument state = (IVSDocument) ((IProcessor<?>) new PKCS7DocumentValidatorFactory()
				.createInstance(Args.createNamed("document", signature))).getResult();
		// Closed before returning; the returned entry carries the validation result only.
		signature.close();
		// the entry of the PKCS#7 signature; the signed document may have (empty) containers of its own
		return (IVSSignatureEntry) state.getSignatureContainerStates().stream()
				.flatMap(container -> container.getEntryStates().stream()).findFirst().get();
	}

	@Test
	void signDetachedAndEnvelopingThenValidate(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("order.xml");
		Files.writeString(file, "<order><item>1</item></order>");
		IDocument<?> document = DocumentTools.load(file.toFile());

		CMSSignatureContainer detached = (CMSSignatureContainer) ((IProcessor<?>) new PKCS7DocumentSignerFactory()
				.createInstance(Args.createNamed("document", document, "digestSigner",
						TestIdentity.createSigner()))).getResult();
		assertEquals(1, detached.getEntries().size());
		// Without a locator the detached signature is written next to the document as its full
		// name plus ".p7s".
		assertEquals(dir.resolve("order.xml.p7s").toString(), detached.getLocator().getFullName());

		((IProcessor<?>) new PKCS7DocumentSignerFactory().createInstance(Args.createNamed("document",
				document, "digestSigner", TestIdentity.createSigner(), "embedDocument", true))).getResult();
		// With embedDocument the enveloping signature is written next to the document as its full
		// name plus ".p7m".
		PKCS7SignatureDocument enveloping = (PKCS7SignatureDocument) DocumentTools
				.load(dir.resolve("order.xml.p7m").toFile());
		assertEquals("<order><item>1</item></order>",
				new String(LocatorTools.getBytes(enveloping.getSignedContentLocator()), StandardCharsets.UTF_8));
		// the enveloped content keeps the inner extension of the signature file
		assertEquals("xml", enveloping.getSignedContentLocator().getType());
		// Closed after both signers have used it and before the file is rewritten below.
		document.close();
		// The enveloping signature carries its own copy of the content, so it validates without
		// order.xml.
		IVSSignatureEntry enveloped = validate(dir.resolve("order.xml.p7m").toFile());
		assertTrue(enveloped.getSignatureState().isValid(), enveloped::toString);

		IVSSignatureEntry entry = validate(dir.resolve("order.xml.p7s").toFile());
		assertTrue(entry.getSignatureState().isValid(), entry::toString);

		// the signed document changed afterwards
		Files.writeString(file, "<order><item>2</item></order>");
		// Validation reads order.xml again from disk, so the changed file must make the detached
		// signature invalid.
		entry = validate(dir.resolve("order.xml.p7s").toFile());
		assertFalse(entry.getSignatureState().isValid(), entry::toString);
	}
}

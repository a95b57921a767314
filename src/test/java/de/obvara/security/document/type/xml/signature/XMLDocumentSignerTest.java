package de.obvara.security.document.type.xml.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.document.type.pkcs7.signature.TestIdentity;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.method.xml.signature.XMLSignatureContainer;
import de.obvara.security.processor.validation.GenericDocumentValidatorFactory;
import de.obvara.security.processor.validation.SignatureContainerTools;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * XAdES signatures made by the internal (enveloped) and the external (detached) XML
 * document signer, validated through the document validator; a changed element fails.
 */
class XMLDocumentSignerTest {

	@BeforeAll
	static void install() {
		TestIdentity.install();
	}

	/**
	 * Validates the document, together with an optional detached signature file, and returns the
	 * first signature entry.
	 */
	private static IVSSignatureEntry validate(Path file, Object detachedSignature) throws Exception {
		IDocument<?> document = DocumentTools.load(file.toFile());
		IArgs args = Args.createNamed("document", document);
		if (detachedSignature != null) {
			// A detached signature is not found from the document alone, so it is passed by path
			// as an extra container.
			args.put(SignatureContainerTools.ARG_SIGNATURECONTAINERS, Collections.singletonList(detachedSignature));
		}
		try {
			IVSDocument state = (IVSDocument) ((IProcessor<?>) new GenericDocumentValidatorFactory()
					.createInstance(args)).getResult();
			// the document's own (embedded) container comes first, the detached one after it
			return (IVSSignatureEntry) state.getSignatureContainerStates().stream()
					.flatMap(container -> container.getEntryStates().stream()).findFirst().get();
		} finally {
			// Closed even when validation fails, so the tests can rewrite the file afterwards.
			document.close();
		}
	}

	@Test
	void envelopedSignatureValidatesUntilAnElementChanges(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("order.xml");
		Files.writeString(file, "<order><item>1</item><total>12.50</total></order>");
		IDocument<?> document = DocumentTools.load(file.toFile());
		XMLSignatureContainer container = (XMLSignatureContainer) ((IProcessor<?>) new XMLDocumentInternalSignerFactory()
				.createInstance(Args.createNamed("document", document, "digestSigner",
						TestIdentity.createSigner()))).getResult();
		// Closed before the file is read: the enveloped signature has been written back into
		// order.xml itself.
		document.close();
		assertEquals(1, container.getEntries().size());
		String signed = Files.readString(file);
		// SigningCertificateV2 is the XAdES property binding the signing certificate; finding it
		// shows a XAdES signature, not a bare XML signature.
		assertTrue(signed.contains("SigningCertificateV2"), signed);

		IVSSignatureEntry entry = validate(file, null);
		assertTrue(entry.getSignatureState().isValid(), entry::toString);

		// Only the total changes; the signature still parses, but its reference digest no longer
		// matches.
		Files.writeString(file, signed.replace("12.50", "99.50"));
		entry = validate(file, null);
		assertFalse(entry.getSignatureState().isValid(), entry::toString);
	}

	@Test
	void detachedSignatureValidatesUntilTheDocumentChanges(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("order.xml");
		Files.writeString(file, "<order><item>1</item><total>12.50</total></order>");
		IDocument<?> document = DocumentTools.load(file.toFile());
		XMLSignatureContainer container = (XMLSignatureContainer) ((IProcessor<?>) new XMLDocumentExternalSignerFactory()
				.createInstance(Args.createNamed("document", document, "digestSigner",
						TestIdentity.createSigner()))).getResult();
		document.close();
		assertTrue(container.isDetached());
		// The external signer writes next to the document, under its full name plus ".xml".
		Path signature = dir.resolve("order.xml.xml");
		assertTrue(Files.exists(signature));

		IVSSignatureEntry entry = validate(file, signature.toString());
		assertTrue(entry.getSignatureState().isValid(), entry::toString);

		// The detached signature file stays as it was; only the signed document differs.
		Files.writeString(file, "<order><item>1</item><total>99.50</total></order>");
		entry = validate(file, signature.toString());
		assertFalse(entry.getSignatureState().isValid(), entry::toString);
	}

	@Test
	void detachedSignatureOfADocumentWithASpaceInItsName(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("my order.xml");
		Files.writeString(file, "<order><item>1</item></order>");
		IDocument<?> document = DocumentTools.load(file.toFile());
		((IProcessor<?>) new XMLDocumentExternalSignerFactory().createInstance(Args.createNamed("document",
				document, "digestSigner", TestIdentity.createSigner()))).getResult();
		document.close();
		// The signature must still resolve its reference to a document whose name contains a
		// space.
		IVSSignatureEntry entry = validate(file, dir.resolve("my order.xml.xml").toString());
		assertTrue(entry.getSignatureState().isValid(), entry::toString);
	}

	/**
	 * The default references sign the whole document, so a later signature breaks an earlier one;
	 * the non-final references leave all signatures out and let further signatures be added.
	 */
	@Test
	void onlyNonFinalReferencesAllowFurtherSignatures(@TempDir Path dir) throws Exception {
		// null leaves the signer on its default references.
		for (String references : new String[] { null, NonFinalSignatureReferencesFactory.ID }) {
			// A separate file for each case, so the second case does not sign the output of the
			// first.
			Path file = dir.resolve("order" + (references == null ? "" : "-nonfinal") + ".xml");
			Files.writeString(file, "<order><item>1</item></order>");
			// Two signatures in a row, each on a fresh load of the file the previous one wrote.
			for (int i = 0; i < 2; i++) {
				IDocument<?> document = DocumentTools.load(file.toFile());
				IArgs args = Args.createNamed("document", document, "digestSigner", TestIdentity.createSigner());
				if (references != null) {
					args.put("references", references);
				}
				((IProcessor<?>) new XMLDocumentInternalSignerFactory().createInstance(args)).getResult();
				document.close();
			}
			// Only the first signature is checked: with the default references the second one
			// changed what the first had signed.
			IVSSignatureEntry first = validate(file, null);
			assertEquals(references != null, first.getSignatureState().isValid(), first::toString);
		}
	}
}

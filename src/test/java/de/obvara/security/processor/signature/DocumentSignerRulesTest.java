package de.obvara.security.processor.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.xml.XMLDocumentType;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.document.type.pkcs7.signature.PKCS7DocumentSignerFactory;
import de.obvara.security.document.type.pkcs7.signature.TestIdentity;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.reflect.ObjectCreationException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the document signers: where a further signature goes, and what is refused.
 */
class DocumentSignerRulesTest {

	@BeforeAll
	static void install() {
		TestIdentity.install();
	}

	/**
	 * The extra arguments are name/value pairs. An odd count fails with
	 * ArrayIndexOutOfBoundsException on more[i + 1], and a name that is not a String fails with
	 * ClassCastException. The processor's result is returned as it is, so callers cast it to the
	 * type they expect.
	 */
	private static Object sign(IDocument<?> document, Object... more) throws Exception {
		Args args = Args.createNamed("document", document, "digestSigner", TestIdentity.createSigner());
		for (int i = 0; i < more.length; i += 2) {
			args.put((String) more[i], more[i + 1]);
		}
		return ((IProcessor<?>) new PKCS7DocumentSignerFactory().createInstance(args)).getResult();
	}

	@Test
	void furtherSignatureIsAppendedOrWrittenBeside(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("order.xml");
		Files.writeString(file, "<order/>");
		IDocument<?> document = DocumentTools.load(file.toFile());
		// This first signature creates order.xml.p7s with one entry. The calls below find that
		// file already there.
		sign(document);
		// appending is the default: the earlier signer is kept in the same file
		CMSSignatureContainer appended = (CMSSignatureContainer) sign(document);
		assertEquals(2, appended.getEntries().size());
		assertEquals(dir.resolve("order.xml.p7s").toString(), appended.getLocator().getFullName());
		// without appending nor overwriting, a new file is written beside
		CMSSignatureContainer beside = (CMSSignatureContainer) sign(document, "append", false);
		assertEquals(1, beside.getEntries().size());
		assertEquals(dir.resolve("order.xml_1.p7s").toString(), beside.getLocator().getFullName());
		document.close();
	}

	@Test
	void destinationWithoutSignatureIsNotOverwritten(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("order.xml");
		Files.writeString(file, "<order/>");
		Files.writeString(dir.resolve("order.xml.p7s"), "no signature");
		IDocument<?> document = DocumentTools.load(file.toFile());
		// The signer's refusal arrives wrapped in a FunctorException, with the
		// DocumentSignerException as its cause.
		FunctorException failure = assertThrows(FunctorException.class, () -> sign(document));
		assertInstanceOf(DocumentSignerException.class, failure.getCause());
		// The file that is not a signature keeps its content byte for byte.
		assertEquals("no signature", Files.readString(dir.resolve("order.xml.p7s")));
		document.close();
	}

	@Test
	void unsavedDocumentAndUnknownFormatAreRefused() throws Exception {
		// createNew gives a document that has never been written to a file.
		IDocument<?> unsaved = new XMLDocumentType().createNew(Args.create());
		// refused before signing starts: the starting call fails with it
		Exception failure = assertThrows(Exception.class, () -> sign(unsaved));
		assertInstanceOf(DocumentSignerException.class, failure.getCause());
		assertTrue(failure.getCause().getMessage().contains("unsaved"));

		// An unknown format is refused at createInstance, so no processor is ever created.
		assertThrows(ObjectCreationException.class, () -> new PKCS7DocumentSignerFactory()
				.createInstance(Args.createNamed("document", unsaved, "format", "no such format")));
	}
}

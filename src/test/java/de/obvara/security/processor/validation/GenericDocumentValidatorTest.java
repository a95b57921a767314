package de.obvara.security.processor.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.document.type.pkcs7.signature.TestIdentity;
import de.obvara.security.document.type.xml.signature.XMLDocumentInternalSignerFactory;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.document.validation.VSDocument;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.node.IStateNode;
import de.obvara.security.validation.node.IStateNodeFactory;
import de.obvara.security.validation.node.SNDocument;
import de.obvara.security.validation.node.SNSignatureContainer;
import de.obvara.security.validation.node.SNSignatureEntry;
import de.obvara.security.validation.node.StateNodeTools;
import de.obvara.security.validation.serialization.ValidationNodeModule;
import de.obvara.tools.adapter.GenericAdapterFactory;
import de.obvara.tools.functor.Args;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A signed document validated through the generic document validator, its state tree
 * written as JSON.
 */
class GenericDocumentValidatorTest {

	/** The node class of a state class, as the application's node factory configuration maps it. */
	private static void registerNode(Class<?> stateClass, Function<IValidationState, IStateNode> node) {
		// Registers an adapter from stateClass to IStateNodeFactory. Both overloads ignore the
		// name, so a state gets the same node whether or not it is named.
		new GenericAdapterFactory<>(stateClass, IStateNodeFactory.class, new IStateNodeFactory() {
			@Override
			public IStateNode createNode(IValidationState state) {
				return node.apply(state);
			}

			@Override
			public IStateNode createNode(IValidationState state, String name) {
				return node.apply(state);
			}
		}).register();
	}

	@BeforeAll
	static void install() {
		TestIdentity.install();
		// These are the node classes for the three state levels that the JSON tree below contains:
		// document, signature container and signature entry.
		registerNode(VSDocument.class, SNDocument::new);
		registerNode(VSSignatureContainer.class, SNSignatureContainer::new);
		registerNode(VSSignatureEntry.class, SNSignatureEntry::new);
	}

	@Test
	void validatedDocumentStateTreeAsJson(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("order.xml");
		Files.writeString(file, "<order><item>1</item></order>");
		IDocument<?> document = DocumentTools.load(file.toFile());
		((IProcessor<?>) new XMLDocumentInternalSignerFactory().createInstance(
				Args.createNamed("document", document, "digestSigner", TestIdentity.createSigner()))).getResult();
		// The document is closed and loaded again from the file, so validation starts from what
		// the signer wrote rather than from the open instance.
		document.close();

		document = DocumentTools.load(file.toFile());
		IVSDocument state = (IVSDocument) ((IProcessor<?>) new GenericDocumentValidatorFactory()
				.createInstance(Args.createNamed("document", document))).getResult();
		IStateNode node = StateNodeTools.createNode(state);
		ObjectMapper mapper = new ObjectMapper().registerModule(new ValidationNodeModule());
		// The node is written to a string and read back, so the assertions see the JSON exactly as
		// ValidationNodeModule serializes it.
		JsonNode tree = mapper.readTree(mapper.writeValueAsString(node));

		assertEquals(SNDocument.class.getName(), tree.get("type").asText());
		assertEquals("order.xml", tree.get("target").get("name").asText());
		// The first container state, then its first child, which is the signature entry.
		JsonNode entry = tree.get("signatureContainerStates").get(0).get("children").get(0);
		assertEquals(SNSignatureEntry.class.getName(), entry.get("type").asText());
		JsonNode signature = entry.get("children").get(0);
		assertEquals("valid", signature.get("state").asText());
		JsonNode digest = signature.get("children").get(0);
		assertEquals("SHA-256", digest.get("algorithm").get("name").asText());
		// JsonNode equality is structural. Equal reference and calculated digests mean the content
		// has not changed since signing.
		assertEquals(digest.get("referenceDigest"), digest.get("calculatedDigest"));
	}
}

/*
 * Writes an SNDocument node as the common state node object with a document target and its
 * signature container state nodes.
 */
package de.obvara.security.validation.serialization;

import com.fasterxml.jackson.core.JsonGenerator;

import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.validation.node.SNDocument;

import java.io.IOException;

/**
 * A serializer for state nodes.
 */
public class SNDocumentSerializer extends CommonStateNodeSerializer<SNDocument> {

	public SNDocumentSerializer(ValidationNodeModule module) {
		super(module, SNDocument.class);
	}

	@Override
	protected Object createTargetObject(SNDocument value, Object impl) {
		// Only an ISignedDocument implementation yields a DtoDocument built from its document's
		// locator. Any other implementation gives null, and the target field is then written as
		// null.
		if (impl instanceof ISignedDocument) {
			return new DtoDocument(((ISignedDocument) impl).getDocument()
					.getLocator());
		}
		return null;
	}

	@Override
	protected boolean isSerializeTarget() {
		return true;
	}

	@Override
	protected void serializeMembers(SNDocument value, JsonGenerator jgen)
			throws IOException {
		super.serializeMembers(value, jgen);
		jgen.writeObjectField("signatureContainerStates",
				value.getSignatureContainerStateNodes());
	}

}

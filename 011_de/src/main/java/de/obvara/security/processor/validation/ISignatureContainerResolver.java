package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

import java.util.stream.Stream;

/**
 * The interface to resolve the signature containers to validate.
 */
public interface ISignatureContainerResolver {

	/**
	 * Returns references to detached signatures for the document; elements may be containers,
	 * documents or locator sources.
	 */
	public Stream<Object> collectSignatureContainers(IDocument signedDocument, IArgs args);

}

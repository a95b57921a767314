package com.rentatix.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

/**
 * A factory object that create {@link ISignatureContainer} instances for
 * {@link IDocument} objects, probably using an adapter pattern.
 * 
 * 
 */
public interface ISignatureContainerFactory {

	/**
	 * Argument key under which a signed document may be passed to createSignatureContainer.
	 */
	public static final String ARG_SIGNEDDOCUMENT = "signedDocument";

	/**
	 * May return null when no container applies to the document.
	 */
	public ISignatureContainer createSignatureContainer(IDocument<?> document,
			IArgs args) throws IOException;

}

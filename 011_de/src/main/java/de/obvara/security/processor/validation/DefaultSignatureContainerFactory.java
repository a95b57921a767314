/*
 * Signature container factory that delegates to whatever ISignatureContainerFactory the document
 * adapts to.
 */
package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSignatureContainerFactory implements ISignatureContainerFactory {

	private static final Logger Log = LoggerFactory
			.getLogger(DefaultSignatureContainerFactory.class);

	public DefaultSignatureContainerFactory() {
		super();
	}

	@Override
	public ISignatureContainer createSignatureContainer(IDocument document, IArgs args)
			throws IOException {
		ISignatureContainerFactory factory = AdapterTools
				.getAdapter(document, ISignatureContainerFactory.class, null);
		// Documents without such an adapter yield null rather than an exception, so callers must
		// treat null as no container support.
		if (factory == null) {
			return null;
		}
		// The adapter receives the same document and arguments unchanged.
		return factory.createSignatureContainer(document, args);
	}

}

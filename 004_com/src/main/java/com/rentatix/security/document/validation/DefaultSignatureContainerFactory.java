/*
 * Delegates container creation to a factory obtained by adapting the document to
 * ISignatureContainerFactory.
 */
package com.rentatix.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

/**
 * The default signature container factory.
 * 
 */
public class DefaultSignatureContainerFactory implements
		ISignatureContainerFactory {

	private static final ILogger Log = PACKAGE.Log;

	@Override
	public ISignatureContainer createSignatureContainer(IDocument<?> document,
			IArgs args) throws IOException {

		ISignatureContainerFactory factory = AdapterTools
				.getAdapter(document,
						ISignatureContainerFactory.class, null);
		// A document with no such adapter yields null rather than an error, so callers must handle
		// a null container.
		if (factory == null) {
			return null;
		}
		return factory.createSignatureContainer(document, args);
	}

}

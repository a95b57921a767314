package com.rentatix.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

import java.util.stream.Stream;

/**
 * A strategy object used to retrieve a signature container associated to an
 * input document.
 * 
 */
public interface ISignatureContainerResolver {

	/**
	 * Return all signature containers associated with
	 * <code>forDocument</code>.
	 * 
	 * 
	 * @param forDocument
	 * @param args
	 * @return A stream of signature containers
	 */
	public Stream<Object> collectSignatureContainers(
			IDocument<?> forDocument, IArgs args);

}

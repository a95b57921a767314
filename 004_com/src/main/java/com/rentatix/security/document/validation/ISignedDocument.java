package com.rentatix.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.IArgs;

import java.util.Iterator;
import java.util.concurrent.CompletionStage;
import java.util.stream.Stream;

/**
 * A helper class that makes it easy to work with a certified document.
 * 
 */
public interface ISignedDocument {

	/**
	 * Add an {@link INotificationListener}.
	 * 
	 * These are delegated to the {@link #getDocument()} method.
	 * 
	 * @param listener
	 */
	public void addChangeEventListener(INotificationListener listener);

	/**
	 * Add sigcontainer, probably because of async search.
	 * <p>
	 * Do not call directly!
	 * 
	 * @param sigContainer
	 *            the signature container to add
	 */
	public void addSignatureContainer(ISignatureContainer sigContainer);

	/**
	 * Return an iterator on all {@link ISignatureContainer} attached to this
	 * signed document.
	 * 
	 * @return The iterator
	 */
	@Deprecated
	public Iterator<ISignatureContainer> containerIterator();

	/**
	 * Return the stream on all {@link ISignatureContainer} attached to this
	 * signed document.
	 * 
	 * @return The stream
	 */
	public Stream<ISignatureContainer> containers();

	/**
	 * Return an iterator on all SignatureContainerState instances attached to
	 * this SignedDocument.
	 * 
	 * @return The iterator
	 */
	@Deprecated
	public Iterator<IVSSignatureContainer> containerStateIterator();

	/**
	 * Return a Stream on all SignatureContainerState instances attached to this
	 * SignedDocument.
	 * 
	 * @return The Stream
	 */
	public Stream<IVSSignatureContainer> containerStates();

	/**
	 * Free resources
	 * <p>
	 * It is declared while implementations of this interface use some
	 * background resources that cannot be shut down automatically. Currently
	 * this method is just a little hint at the instance that it is very likely,
	 * that the instance should not be used for more things, it can cause trouble
	 * if changes in the underlying document invalidate the validation outcome.
	 * </p>
	 */
	public void detach();

	/**
	 * Return the source input document of this SignedDocument.
	 * 
	 * @return the source input document of this SignedDocument.
	 * 
	 */
	public IDocument<?> getDocument();

	/**
	 * Determine the state of the signed document.
	 * <p>
	 * See: {@link IVSSignedDocument} for further discussion.
	 * 
	 * @return The state of the signed document
	 */
	public IVSSignedDocument getState();

	/**
	 * Whether the underlying document changed since this instance was created; after a change,
	 * earlier validation outcomes may no longer hold.
	 */
	public boolean isChanged();

	/**
	 * Remove an {@link INotificationListener}.
	 * 
	 * These are delegated to the {@link #getDocument()} method.
	 * 
	 * @see #addChangeEventListener(INotificationListener)
	 * 
	 * @param listener
	 */
	public void removeChangeEventListener(INotificationListener listener);

	/**
	 * Remove sigcontainer, probably because of async search.
	 * <p>
	 * Do not call directly!
	 * 
	 * @param sigContainer
	 *            the signature container to remove
	 */
	public void removeSignatureContainer(ISignatureContainer sigContainer);

	/**
	 * Retrieve the number of {@link ISignatureContainer} contained in this
	 * {@link IDocument}.
	 * 
	 * @return The size
	 */
	public int size();

	/**
	 * Validate the signed document.
	 * 
	 * @param args
	 *            {@link IArgs} data that might be used for validation.
	 * @return A certified document ready to query the outcome of validation.
	 */
	public IVSSignedDocument validate(IArgs args);

	/**
	 * Validate the signed document in an async way.
	 * 
	 * @param args
	 *            {@link IArgs} data that might be used for validation.
	 * @return A Future for completion
	 */
	public CompletionStage<IVSSignedDocument> validateAsync(IArgs args);
}

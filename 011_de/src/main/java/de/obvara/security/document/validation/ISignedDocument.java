package de.obvara.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.IArgs;

import java.util.Iterator;
import java.util.concurrent.CompletionStage;
import java.util.stream.Stream;

/**
 * Runtime view of the signatures belonging to one IDocument, with validation and change
 * notification.
 */
public interface ISignedDocument {

	void addChangeEventListener(INotificationListener listener);

	void addSignatureContainer(ISignatureContainer container);

	/**
	 * @deprecated Use {@link #containers()} instead.
	 */
	@Deprecated
	Iterator<ISignatureContainer> containerIterator();

	/**
	 * Streams the containers present at call time; later adds or removes do not affect an open
	 * stream in SignedDocument.
	 */
	Stream<ISignatureContainer> containers();

	/**
	 * @deprecated Use {@link #containerStates()} instead.
	 */
	@Deprecated
	Iterator<IVSSignatureContainer> containerStateIterator();

	/**
	 * Yields one state per container; containers never validated get a new, unvalidated state
	 * object rather than null.
	 */
	Stream<IVSSignatureContainer> containerStates();

	/**
	 * This method will detach this instance from the resource and cleanup all
	 * resources.
	 * <p>
	 * However resources held dynamically by signature containers are not
	 * handled automatically. It is the callers responsibility to ensure
	 * dependent (authentication/validation) handlers are closed.
	 */
	void detach();

	IDocument getDocument();
	
	/**
	 * Derived on demand from the current container states by the configured document state rule.
	 */
	public IVSDocument getState();

	/**
	 * Return <code>true</code> if the sigContainer is changed relative to its
	 * last load/save state. This does not consider state changes of the
	 * sigContainers supported.
	 * 
	 * @return <code>true</code> than this container is changed
	 */
	boolean isChanged();

	void removeChangeEventListener(INotificationListener listener);

	void removeSignatureContainer(ISignatureContainer container);

	/**
	 * Number of attached signature containers.
	 */
	int size();

	/**
	 * Runs validation synchronously on the calling thread and returns the resulting document
	 * state.
	 */
	IVSDocument validate(IArgs args);

	/**
	 * Asynchronously validate
	 */
	CompletionStage<IVSDocument> validateAsync(IArgs args);
}

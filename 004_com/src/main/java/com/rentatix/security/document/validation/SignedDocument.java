/*
 * Wraps a document together with the signature containers found for it and their validation
 * results, and keeps one wrapper per document by storing it as an attribute on that document.
 * getSignedDocument creates the wrapper on first use: it registers listeners on the document,
 * picks the overall-state rule from the arguments and fills the container list through
 * SignatureContainerTools. Each added container gets a shared lock from its locator when one is
 * available, plus a back-reference to this wrapper; removing it undoes both. validate runs the
 * validator functor per container, stores each result on the container, and builds the overall
 * state with the chosen rule. A document becoming changed clears the stored results, and a
 * destroyed document detaches the wrapper; listeners receive a ChangeEvent after each such change.
 */
package com.rentatix.security.document.validation;

import com.rentatix.security.app.validation.SignatureContainerValidatorFactory;
import com.rentatix.security.app.validation.ValidationEnvironment;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locking.ILock;
import de.obvara.tools.locking.ILockLevel;
import de.obvara.tools.locking.ILockSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.streaming.StreamingTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Stream;

public class SignedDocument implements ISignedDocument {

	public static final String METHOD_CONTAINER_VALIDATE = "validate";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * One key with two uses: on the document it finds the wrapper, and on each container it points
	 * back to the owning wrapper.
	 */
	private static final Attribute ATTR_SIGNEDDOCUMENT = new Attribute(
			"signedDocument");

	/**
	 * Container attribute holding the lock acquired in lock(), so unlock() can release it.
	 */
	private static final Attribute ATTR_LOCK = new Attribute("LOCK");

	/**
	 * Container attribute holding the listener that re-locks when the container's locator changes.
	 */
	private static final Attribute ATTR_LISTENER_CHANGE_LOCATOR = new Attribute(
			"listenerChangeLocator");

	/**
	 * The argument selecting the rule for the overall document state
	 * evaluation.
	 */
	public static final String ARG_DOCUMENT_STATE_RULE = "documentStateRule";

	/**
	 * Default rule value, mapped to ReferenceSignatureRule; any value other than these two yields
	 * UnknownStateRule.
	 */
	public static final String DOCUMENT_STATE_RULE_MOSTRECENTSIGNATURE = "mostRecentSignature";

	public static final String DOCUMENT_STATE_RULE_ALLVALLID = "allValid";

	/**
	 * The constructor registers the document listeners first; init then picks the rule and adds
	 * the containers.
	 */
	protected static ISignedDocument create(IDocument document, IArgs args) {
		SignedDocument signedDocument = new SignedDocument(document);
		signedDocument.init(args);
		return signedDocument;
	}

	/**
	 * Synchronized on the class, like the two-argument form, so two threads cannot both create a
	 * wrapper for the same document.
	 */
	public static synchronized ISignedDocument getSignedDocument(
			IDocument document) {
		return getSignedDocument(document, Args.create());
	}

	public static synchronized ISignedDocument getSignedDocument(
			IDocument document, IArgs args) {
		// The args are only used when no wrapper exists yet. A later call with other args returns
		// the existing wrapper unchanged, with its original rule and containers.
		ISignedDocument signedDocument = (ISignedDocument) document
				.getAttribute(ATTR_SIGNEDDOCUMENT);
		if (signedDocument == null) {
			signedDocument = create(document, args);
			setSignedDocument(document, signedDocument);
		}
		return signedDocument;
	}

	/**
	 * Lock acquisition is best effort: a missing ILockSupport adapter or any exception simply
	 * leaves the container unlocked.
	 */
	protected static void lock(final ISignatureContainer signatureContainer) {
		ILockSupport lockFactory = AdapterTools.getAdapter(
				signatureContainer.getLocator(), ILockSupport.class, null);
		if (lockFactory != null) {
			try {
				ILock lock = lockFactory.getLock();
				lock.acquire(signatureContainer, ILockLevel.SHARED);
				signatureContainer.setAttribute(ATTR_LOCK, lock);
			} catch (Exception e) {
				// lock not available; continue without it
			}
		}
		if (signatureContainer instanceof INotificationSupport) {
			AttributeChangeListener listener = new AttributeChangeListener(
					"locator") {

				@Override
				public void handleAttributeChange(
						AttributeChangedEvent event) {
					// unlock also removes this listener and its attribute, and lock then registers
					// a fresh one, so after a locator change one listener stays attached and the
					// lock follows the new locator.
					unlock(signatureContainer);
					lock(signatureContainer);
				}
			};
			INotificationSupport ns = (INotificationSupport) signatureContainer;
			ns.addNotificationListener(AttributeChangedEvent.ID, listener);
			signatureContainer.setAttribute(ATTR_LISTENER_CHANGE_LOCATOR,
					listener);
		}
	}

	/**
	 * Unlike getSignedDocument, this never creates a wrapper; it returns null when none is
	 * attached. It also works on containers through their back-reference.
	 */
	public static ISignedDocument lookupSignedDocument(IAttributeSupport target) {
		return (ISignedDocument) target.getAttribute(ATTR_SIGNEDDOCUMENT);
	}

	protected static void setSignedDocument(IAttributeSupport target,
			ISignedDocument signedDocument) {
		target.setAttribute(ATTR_SIGNEDDOCUMENT, signedDocument);
	}

	/**
	 * Releases the stored lock, if any, and removes the locator listener whether or not a lock
	 * was acquired.
	 */
	protected static void unlock(ISignatureContainer signatureContainer) {
		ILock lock = (ILock) signatureContainer.getAttribute(ATTR_LOCK);
		if (lock != null) {
			lock.release(signatureContainer);
			signatureContainer.removeAttribute(ATTR_LOCK);
		}
		INotificationListener listener = (INotificationListener) signatureContainer
				.getAttribute(ATTR_LISTENER_CHANGE_LOCATOR);
		if (listener != null) {
			INotificationSupport ns = (INotificationSupport) signatureContainer;
			ns.removeNotificationListener(AttributeChangedEvent.ID, listener);
			signatureContainer.removeAttribute(ATTR_LISTENER_CHANGE_LOCATOR);
		}
	}

	/**
	 * this lock has to lock the validation process of this signed document
	 * instance, if another thread validates in parallel we modify
	 * 'signatureContainer' parallel
	 */
	private final Object VALIDATION_LOCK = new Object();

	/**
	 * The dispatcher for the "change event" triggered by 'signed document'
	 * changes
	 */
	private final EventDispatcher dispatcher;

	private final IDocument document;

	/**
	 * Set once in init and used by getState for every overall result.
	 */
	private IDocumentStateRule documentStateRule;

	/**
	 * When the document is destroyed, the wrapper detaches itself and releases all its containers.
	 */
	private final INotificationListener listenDocumentDestroyed = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			detach();
		}
	};

	private final INotificationListener listenDocumentAttributeChanged = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			onDocumentAttributeChanged((AttributeChangedEvent) event);
		}
	};

	/**
	 * Changed only through basicAdd/basicRemove, which synchronize on this instance; size uses the
	 * same monitor.
	 */
	private final List<ISignatureContainer> signatureContainers;

	/**
	 * When true, each validation withdraws one unit from the validate license account before
	 * running.
	 */
	private boolean licenseRestricted;

	private SignedDocument(IDocument document) {
		super();
		this.document = document;
		this.dispatcher = new EventDispatcher(this);
		this.signatureContainers = new ArrayList<ISignatureContainer>(3);
		// The ChangeEvent fired by initialize reaches no one yet, because listeners can only be
		// added after construction.
		initialize();
	}

	@Override
	public void addChangeEventListener(INotificationListener listener) {
		dispatcher.addNotificationListener(ChangeEvent.ID, listener);
	}

	/**
	 * Adding the same object twice is a no-op with no event. A different container with the same
	 * locator (same instance or equal full name) replaces the old one, which is unlocked and loses
	 * its back-reference. Either change fires one ChangeEvent.
	 */
	@Override
	public void addSignatureContainer(ISignatureContainer signatureContainer) {
		if (this.signatureContainers.contains(signatureContainer)) {
			return;
		}

		// replace a signature container already registered for the same
		// locator
		ISignatureContainer oldContainer = lookupContainer(signatureContainer
				.getLocator());
		if (oldContainer != null) {
			basicRemoveSignatureContainer(oldContainer);
		}

		basicAddSignatureContainer(signatureContainer);
		triggerChangeEvent();
	}

	private synchronized void basicAddSignatureContainer(
			ISignatureContainer signatureContainer) {
		// The container is locked before it is listed, and on removal it is unlocked only after it
		// leaves the list.
		lock(signatureContainer);
		this.signatureContainers.add(signatureContainer);
		setSignedDocument(signatureContainer, this);
	}

	private synchronized void basicRemoveSignatureContainer(
			ISignatureContainer signatureContainer) {
		this.signatureContainers.remove(signatureContainer);
		setSignedDocument(signatureContainer, null);
		unlock(signatureContainer);
	}

	/**
	 * Returns silently, with no event, if the document has unsaved changes or acquire throws.
	 * Returns from inside the loop (on interruption) also skip the status message, redraw and
	 * event, but the finally block still releases the document and ends the progress activity.
	 */
	protected void basicValidate(final IArgs args,
			final boolean licenseRestricted) {
		if (getDocument().isChanged()) {
			return;
		}

		Object lock = null;
		try {
			lock = getDocument().acquire();
		} catch (final RuntimeException e) {
			return;
		}

		IProgressMonitor validationActivity = Reporter
				.get()
				.reportActivityStart(
						Msg.getMessage("SignedDocument.activity.validating"), 0);

		try {

			if (licenseRestricted) {
				// If the withdrawal throws, the exception leaves this method after the finally
				// block has run, and no container is validated.
				ValidationProduct.withdrawValidate();
			}

			boolean hasSignatures = false;

			// Serializes whole validation runs on this wrapper, so concurrent
			// validate/validateAsync calls do not interleave their per-container writes.
			synchronized (VALIDATION_LOCK) {
				for (final ISignatureContainer signatureContainer : IterableTools
						.in(containerIterator())) {

					// Becomes true as soon as any container has size > 0, and selects the "done"
					// status message instead of the "no signatures" one.
					if (!(hasSignatures) && (signatureContainer.getSize() > 0)) {
						hasSignatures = true;
					}

					try {
						if (!Thread.currentThread().isInterrupted()) {
							// Each container gets its own argument copy carrying
							// "signatureContainer", so entries never leak between iterations or
							// back to the caller.
							final IArgs revocationArgs = args.copy();
							revocationArgs.put("signatureContainer",
									signatureContainer);

							final IVSSignatureContainer vs = (IVSSignatureContainer) FunctorTools
									.perform(
											SignatureContainerValidatorFactory.ID,
											revocationArgs);

							// Stores the result on the container itself; containerStates and
							// releaseStates read and clear it there.
							VSSignatureContainer.setSignatureContainerState(
									signatureContainer, vs);
						} else {
							return;
						}
					} catch (final FunctorException e) {
						// Interruption ends the whole run quietly. Any other validator failure is
						// logged, and that container keeps whatever state it had before.
						if (e.getCause() instanceof InterruptedException) {
							return;
						} else {
							Log.log(Level.WARN, e.getLocalizedMessage(), e);
						}
					}
				}
			}
			if (hasSignatures) {
				Reporter.get().reportStatus(
						Msg.getString("SignedDocument.activity.verifying.done",
								getDocument().getShortName()), 0);
			} else {
				Reporter.get()
						.reportStatus(
								Msg.getString(
										"SignedDocument.activity.verifying.nosignatures",
										getDocument().getShortName()), 0);
			}
		} finally {
			getDocument().release(lock);
			validationActivity.end();
		}
		redraw();
		triggerChangeEvent();
	}

	@Override
	public synchronized Iterator<ISignatureContainer> containerIterator() {
		return containers().iterator();
	}

	@Override
	public java.util.stream.Stream<ISignatureContainer> containers() {
		return StreamingTools.copyStream(this.signatureContainers);
	}

	@Override
	public Iterator<IVSSignatureContainer> containerStateIterator() {
		return containerStates().iterator();
	}

	@Override
	public java.util.stream.Stream<IVSSignatureContainer> containerStates() {
		// A container without a stored result (never validated, or cleared by releaseStates) gets
		// a fresh VSSignatureContainer, so each container yields exactly one state.
		return containers().map(c -> {
			IVSSignatureContainer result = VSSignatureContainer
					.getSignatureContainerState(c);
			if (result == null) {
				result = new VSSignatureContainer(c);
			}
			return result;
		});
	}

	@Override
	public void detach() {
		// Removing the attribute means the next getSignedDocument call builds a new wrapper for
		// this document.
		document.removeAttribute(ATTR_SIGNEDDOCUMENT);

		document.removeNotificationListener(DestroyedEvent.ID,
				listenDocumentDestroyed);
		document.removeNotificationListener(AttributeChangedEvent.ID,
				listenDocumentAttributeChanged);

		// Each removal unlocks the container, clears its back-reference and fires its own
		// ChangeEvent.
		for (Iterator<ISignatureContainer> iter = containerIterator(); iter
				.hasNext();) {
			removeSignatureContainer(iter.next());
		}

	}

	@Override
	public IDocument getDocument() {
		return document;
	}

	public IDocumentStateRule getDocumentStateRule() {
		return documentStateRule;
	}

	@Override
	public IVSSignedDocument getState() {
		// Delegates to the rule chosen in init; create always calls init, so the rule is set by
		// then.
		return getDocumentStateRule().createState(this);
	}

	private void init(IArgs args) {
		// Example: no argument gives "mostRecentSignature" and thus ReferenceSignatureRule;
		// "allValid" gives AllSignaturesValidRule; any other string gives UnknownStateRule.
		switch (ArgTools.getString(args, ARG_DOCUMENT_STATE_RULE,
				DOCUMENT_STATE_RULE_MOSTRECENTSIGNATURE)) {
		case DOCUMENT_STATE_RULE_ALLVALLID:
			setDocumentStateRule(new AllSignaturesValidRule());
			break;
		case DOCUMENT_STATE_RULE_MOSTRECENTSIGNATURE:
			setDocumentStateRule(new ReferenceSignatureRule());
			break;
		default:
			setDocumentStateRule(new UnknownStateRule());
			break;
		}
		initSignatureContainers(args);
	}

	protected void initialize() {
		this.document.addNotificationListener(DestroyedEvent.ID,
				this.listenDocumentDestroyed);
		this.document.addNotificationListener(AttributeChangedEvent.ID,
				this.listenDocumentAttributeChanged);
		triggerChangeEvent();
	}

	/**
	 * Containers go through addSignatureContainer in stream order, one ChangeEvent each. If the
	 * embedded container and a later detached one share a locator, the later one replaces the
	 * embedded one.
	 */
	private void initSignatureContainers(IArgs args) {
		SignatureContainerTools
				.createSignatureContainers(getDocument(), args)
				.forEach(signatureContainer -> {
					addSignatureContainer(signatureContainer);
				});
	}

	@Override
	public boolean isChanged() {
		return getDocument().isChanged();
	}

	public boolean isLicenseRestricted() {
		return licenseRestricted;
	}

	/**
	 * Matches by locator identity or by equal full name; a null locator never matches anything.
	 */
	protected ISignatureContainer lookupContainer(ILocator locator) {
		if (locator == null) {
			return null;
		}
		for (Iterator<ISignatureContainer> iter = containerIterator(); iter
				.hasNext();) {
			ISignatureContainer signatureContainer = iter.next();

			ILocator testLocator = signatureContainer.getLocator();
			if (testLocator == locator) {
				return signatureContainer;
			}
			if (testLocator != null && locator != null
					&& testLocator.getFullName().equals(locator.getFullName())) {
				return signatureContainer;
			}
		}
		return null;
	}

	protected void onDocumentAttributeChanged(AttributeChangedEvent event) {
		// Only the document's changed flag is of interest; all other attribute changes are
		// ignored.
		if (event.getAttribute() == CommonDocument.ATTR_CHANGED) {
			onDocumentChangeChanged();
		} else {
			return;
		}
	}

	private void onDocumentChangeChanged() {
		// Once the document is edited, the stored results are dropped, so getState reports
		// unvalidated containers. Clearing the flag again does not restore them, but both
		// directions fire a ChangeEvent.
		if (isChanged()) {
			releaseStates();
		}
		redraw();
		triggerChangeEvent();
	}

	/**
	 * Hook for redrawing this signed document; currently does nothing.
	 * 
	 */
	private void redraw() {
	}

	/**
	 * Setting the state to null makes containerStates produce fresh VSSignatureContainer objects
	 * for every container.
	 */
	protected void releaseStates() {
		for (Iterator<ISignatureContainer> iter = containerIterator(); iter
				.hasNext();) {
			ISignatureContainer signatureContainer = iter.next();
			VSSignatureContainer.setSignatureContainerState(signatureContainer,
					null);
		}
	}

	@Override
	public void removeChangeEventListener(INotificationListener listener) {
		dispatcher.removeNotificationListener(ChangeEvent.ID, listener);
	}

	/**
	 * Has no presence check, so a ChangeEvent fires even when the container was not in the list.
	 */
	@Override
	public synchronized void removeSignatureContainer(
			ISignatureContainer signatureContainer) {
		basicRemoveSignatureContainer(signatureContainer);
		triggerChangeEvent();
	}

	private void setDocumentStateRule(IDocumentStateRule documentStateRule) {
		this.documentStateRule = documentStateRule;
	}

	public void setLicenseRestricted(boolean licenseRestrict) {
		this.licenseRestricted = licenseRestrict;
	}

	@Override
	public synchronized int size() {
		return this.signatureContainers.size();
	}

	protected void triggerChangeEvent() {
		dispatcher.triggerEvent(new ChangeEvent(this));
	}

	@Override
	public IVSSignedDocument validate(IArgs args) {
		basicValidate(args, isLicenseRestricted());
		return getState();
	}

	@Override
	public CompletionStage<IVSSignedDocument> validateAsync(IArgs args) {
		// The license flag is read at call time, so a later setLicenseRestricted does not affect a
		// task that is already queued.
		boolean restricted = this.isLicenseRestricted();
		// Runs on the validation environment's executor; waiting for VALIDATION_LOCK happens on
		// that worker thread, not in the caller.
		return CompletableFuture.supplyAsync(() -> {
			basicValidate(args, restricted);
			return getState();
		}, ValidationEnvironment.get().getExecutorService());
	}

	/**
	 * A ChangeEvent signals a change of the signed document.
	 */
	public static class ChangeEvent extends Event {

		/**
		 * The event id
		 */
		public static final EventType ID = new EventType(ChangeEvent.class
				.getName());

		private static final long serialVersionUID = 1L;

		/**
		 * Create the event object.
		 * 
		 * @param source
		 *            The source object that originated this event.
		 */
		public ChangeEvent(Object source) {
			super(source);
		}

		@Override
		public EventType getEventType() {
			return ID;
		}

	}
}

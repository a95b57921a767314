package de.obvara.security.document.validation;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocument;
import de.obvara.security.processor.validation.SignatureContainerTools;
import de.obvara.security.processor.validation.SignatureContainerValidatorFactory;
import de.obvara.security.processor.validation.ValidationProduct;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.ValidationEnvironment;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The runtime/session state associated with a signed {@link CommonDocument}.
 * <p>
 * This class provides access to all signatures associated with a matching
 * {@link CommonDocument} and is responsible for the validation of these
 * signatures.
 * <p>
 * Note: the toolkit does not have any knowledge about the supported
 * formats; validation is delegated to the
 * {@link SignatureContainerValidatorFactory} at runtime.
 * 
 */
public class SignedDocument implements ISignedDocument {
	/**
	 * Method name used when a container is validated.
	 */
	public static final String METHOD_CONTAINER_VALIDATE = "validate";

	/**
	 * Fired through the local dispatcher whenever containers are added or removed, validation
	 * completes, or the document's changed flag flips.
	 */
	public static class ChangeEvent extends Event {
		public static final de.obvara.tools.event.EventType ID = new de.obvara.tools.event.EventType(
				ChangeEvent.class.getName());

		private static final long serialVersionUID = 1L;

		public ChangeEvent(Object source) {
			super(source);
		}

		@Override
		public EventType getEventType() {
			return ID;
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory
			.getLogger(SignedDocument.class);

	/**
	 * The {@link IDocument} attribute storing the {@link ISignedDocument}.
	 */
	private static final Attribute ATTR_SIGNEDDOCUMENT = new Attribute(
			"signedDocument");

	/**
	 * Container attribute holding the lock acquired in lock(), read back by unlock().
	 */
	private static final Attribute ATTR_LOCK = new Attribute("LOCK");

	/**
	 * Container attribute holding the locator change listener, so unlock() can detach the same
	 * instance.
	 */
	private static final Attribute ATTR_LISTENER_CHANGE_LOCATOR = new Attribute(
			"listenerChangeLocator");

	public static final String ARG_DOCUMENT_STATE_RULE = "documentStateRule";

	public static final String ARG_VALIDATION_TIMEOUT = "validationTimeout";

	public static final String DOCUMENT_STATE_RULE_MOSTRECENTSIGNATURE = "mostRecentSignature";

	/**
	 * The default rule when no documentStateRule argument is given.
	 */
	public static final String DOCUMENT_STATE_RULE_ALLVALLID = "allValid";

	protected static ISignedDocument create(IDocument document, IArgs args) {
		SignedDocument signedDoc = new SignedDocument(document);
		signedDoc.init(args);
		return signedDoc;
	}

	/**
	 * Synchronized on the class so concurrent callers for the same document get one shared
	 * instance instead of creating two.
	 */
	public static synchronized ISignedDocument getSignedDocument(
			IDocument document) {
		return getSignedDocument(document, Args.create());
	}

	public static synchronized ISignedDocument getSignedDocument(
			IDocument document, IArgs args) {
		// The instance is cached as a document attribute; args only take effect when it is first
		// created.
		ISignedDocument signedDoc = (ISignedDocument) document
				.getAttribute(ATTR_SIGNEDDOCUMENT);
		if (signedDoc == null) {
			signedDoc = create(document, args);
			setSignedDocument(document, signedDoc);
		}
		return signedDoc;
	}

	/**
	 * Try to lock the signatureContainer.
	 * <p>
	 * This makes some assumptions about locking:
	 * <ul>
	 * <li>if the locator of a signature container supports {@link ILockSupport}
	 * a shared lock is requested.</li>
	 * <li>if a signature container is a {@link INotificationSupport} we check
	 * the container for locator change events and try to <i>lock again</i>.</li>
	 * </ul>
	 * 
	 */
	protected static void lock(final ISignatureContainer signatureContainer) {
		ILockSupport lockSupport = AdapterTools.getAdapter(
				signatureContainer.getLocator(), ILockSupport.class, null);
		if (lockSupport != null) {
			// Lock failures are swallowed: the container is still added, just without a lock
			// attribute.
			try {
				ILock lock = lockSupport.getLock();
				lock.acquire(signatureContainer, ILockLevel.SHARED);
				signatureContainer.setAttribute(ATTR_LOCK, lock);
			} catch (Exception e) {
				// locking is optional
			}
		}
		if (signatureContainer instanceof INotificationSupport) {
			AttributeChangeListener listenLocatorChanged = new AttributeChangeListener(
					"locator") {
				@Override
				public void handleAttributeChange(AttributeChangedEvent event) {
					// When the locator changes, the old lock and listener are dropped and a new
					// lock is taken for the new locator.
					unlock(signatureContainer);
					lock(signatureContainer);
				}
			};
			((INotificationSupport) signatureContainer).addNotificationListener(
					AttributeChangedEvent.ID, listenLocatorChanged);
			signatureContainer.setAttribute(ATTR_LISTENER_CHANGE_LOCATOR,
					listenLocatorChanged);
		}
	}

	public static ISignedDocument lookupSignedDocument(
			IAttributeSupport attributeSupport) {
		return (ISignedDocument) attributeSupport
				.getAttribute(ATTR_SIGNEDDOCUMENT);
	}

	protected static void setSignedDocument(IAttributeSupport attributeSupport,
			ISignedDocument signedDoc) {
		attributeSupport.setAttribute(ATTR_SIGNEDDOCUMENT, signedDoc);
	}

	protected static void unlock(ISignatureContainer signatureContainer) {
		ILock lock = (ILock) signatureContainer.getAttribute(ATTR_LOCK);
		if (lock != null) {
			lock.release(signatureContainer);
			signatureContainer.removeAttribute(ATTR_LOCK);
		}
		INotificationListener listenLocatorChanged = (INotificationListener) signatureContainer
				.getAttribute(ATTR_LISTENER_CHANGE_LOCATOR);
		// Only set when the container was an INotificationSupport in lock(), so the cast holds.
		if (listenLocatorChanged != null) {
			((INotificationSupport) signatureContainer).removeNotificationListener(
					AttributeChangedEvent.ID, listenLocatorChanged);
			signatureContainer.removeAttribute(ATTR_LISTENER_CHANGE_LOCATOR);
		}
	}

	/**
	 * A lock to serialize the validation runs of this document.
	 */
	private final Object VALIDATION_LOCK = new Object();

	/**
	 * The dispatcher for notifying local events.
	 */
	private final EventDispatcher dispatcher;

	/**
	 * The associated document providing the signatures.
	 */
	private final IDocument document;

	/**
	 * The used validation rule for determination of the document state.
	 */
	private IDocumentStateRule documentStateRule;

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
	 * The list of associated signature containers.
	 * 
	 */
	private final List<ISignatureContainer> signatureContainers;

	/**
	 * If <code>true</code> we are restricted by license to certain validity
	 * states.
	 */
	private boolean licenseRestricted;

	/**
	 * Creates a new signed document.
	 * <p>
	 * The initialization is completed by {@link #init(IArgs)}.
	 * 
	 * @param document
	 *            The document providing the signatures
	 */
	private SignedDocument(IDocument document) {
		// The document state rule and containers are set later by init(), so the document
		// listeners here are active before any container exists.
		super();
		this.document = document;
		this.dispatcher = new EventDispatcher(this);
		this.signatureContainers = new ArrayList<ISignatureContainer>(3);
		initialize();
	}

	/**
	 * Adds a new event listener for the local {@link ChangeEvent}.
	 * <p>
	 * Whenever a change occurs in the local state, this event is triggered.
	 * 
	 * @param listener
	 *            The listener to add
	 * 
	 * @see ChangeEvent
	 */
	@Override
	public void addChangeEventListener(INotificationListener listener) {
		dispatcher.addNotificationListener(ChangeEvent.ID, listener);
	}

	/**
	 * Adds a new signature container.
	 * <p>
	 * The container will be added at the end of the list of signature
	 * containers.
	 * <p>
	 * A {@link ChangeEvent} will be triggered.
	 * 
	 * @param container
	 *            The container to add
	 */
	@Override
	public void addSignatureContainer(ISignatureContainer container) {
		// Adding the same container again does nothing and fires no event.
		if (signatureContainers.contains(container)) {
			return;
		}
		// first we check whether an entry with this locator already exists.
		ISignatureContainer previous = lookupContainer(container.getLocator());
		if (previous != null) {
			basicRemoveSignatureContainer(previous);
		}
		basicAddSignatureContainer(container);
		triggerChangeEvent();
	}

	private synchronized void basicAddSignatureContainer(
			ISignatureContainer container) {
		lock(container);
		signatureContainers.add(container);
		// Back reference from the container to this signed document, cleared again on removal.
		setSignedDocument(container, this);
	}

	private synchronized void basicRemoveSignatureContainer(
			ISignatureContainer container) {
		signatureContainers.remove(container);
		setSignedDocument(container, null);
		// Unlock comes after removal so the container is no longer listed while its lock is
		// released.
		unlock(container);
	}

	protected void basicValidate(IArgs args, boolean restricted) {
		// Uncommitted edits are not validated, and existing states are left as they are.
		if (getDocument().isChanged()) {
			// we will proof only committed state!
			return;
		}
		Object referenceHandle;
		try {
			// make sure related resources are not released while
			// validation is running
			referenceHandle = getDocument().acquire();
		} catch (RuntimeException e) {
			// the document can no longer be acquired
			return;
		}
		IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("SignedDocument.activity.validating"), 0);
		try {
			// Restricted validation is withdrawn before each run.
			if (restricted) {
				ValidationProduct.withdrawValidate();
			}
			boolean signaturesFound = false;
			synchronized (VALIDATION_LOCK) {
				// Iterates over a copy, so containers added or removed during validation do not
				// disturb this loop.
				for (ISignatureContainer container : IterableTools
						.in(containerIterator())) {
					// count containers with available signatures
					if (!signaturesFound && (container.getSize() > 0)) {
						signaturesFound = true;
					}
					try {
						// Interruption, for example by cancellation in validateAsync, ends
						// validation early; no status, redraw or change event follows.
						if (Thread.currentThread().isInterrupted()) {
							return;
						}
						IArgs localArgs = args.copy();
						localArgs.put("signatureContainer", container);
						IVSSignatureContainer containerState = (IVSSignatureContainer) FunctorTools
								.perform(SignatureContainerValidatorFactory.ID,
										localArgs);
						VSSignatureContainer.setSignatureContainerState(
								container, containerState);
					} catch (FunctorException e) {
						// The interrupt flag is restored so callers up the stack still see the
						// cancellation.
						if (e.getCause() instanceof InterruptedException) {
							Thread.currentThread().interrupt();
							return;
						}
						// Any other validator failure is logged and leaves that container's
						// previous state in place; the loop continues.
						Log.warn(e.getLocalizedMessage(), e);
					}
				}
			}
			// A document whose containers hold no signatures gets a distinct "no signatures"
			// status message.
			if (signaturesFound) {
				Reporter.get().reportStatus(
						Msg.getString("SignedDocument.activity.verifying.done",
								getDocument().getShortName()), 0);
			} else {
				Reporter.get().reportStatus(
						Msg.getString(
								"SignedDocument.activity.verifying.nosignatures",
								getDocument().getShortName()), 0);
			}
		} finally {
			getDocument().release(referenceHandle);
			monitor.end();
		}
		// Runs only after a completed pass, outside the validation lock.
		redraw();
		triggerChangeEvent();
	}

	/**
	 * The iterator over the current list of signature containers
	 * 
	 * @deprecated Use {@link #containers()} instead.
	 * @return The iterator over the current list of signature containers
	 */
	@Override
	public synchronized Iterator<ISignatureContainer> containerIterator() {
		return containers().iterator();
	}

	@Override
	public Stream<ISignatureContainer> containers() {
		// Returns a copy of the list, so callers can add or remove containers while consuming it.
		return StreamingTools.copyStream(signatureContainers);
	}

	/**
	 * @deprecated Use {@link #containerStates()} instead.
	 */
	@Override
	public Iterator<IVSSignatureContainer> containerStateIterator() {
		return containerStates().iterator();
	}

	@Override
	public Stream<IVSSignatureContainer> containerStates() {
		return containers().map(s -> {
			IVSSignatureContainer state = VSSignatureContainer
					.getSignatureContainerState(s);
			// An unvalidated container yields a new empty state, which is not stored on the
			// container.
			return state != null ? state : new VSSignatureContainer(s);
		});
	}

	@Override
	public void detach() {
		// The attribute is removed first, so a later getSignedDocument creates a new instance
		// instead of returning this detached one.
		document.removeAttribute(ATTR_SIGNEDDOCUMENT);
		document.removeNotificationListener(DestroyedEvent.ID,
				listenDocumentDestroyed);
		document.removeNotificationListener(AttributeChangedEvent.ID,
				listenDocumentAttributeChanged);
		// Removing each container unlocks it and fires a change event per container.
		for (ISignatureContainer container : IterableTools
				.in(containerIterator())) {
			removeSignatureContainer(container);
		}
	}

	/**
	 * The document providing the signatures.
	 * 
	 * @return document
	 */
	@Override
	public IDocument getDocument() {
		return document;
	}

	public IDocumentStateRule getDocumentStateRule() {
		return documentStateRule;
	}

	@Override
	public IVSDocument getState() {
		// Fails with a NullPointerException if init() never set a rule.
		return getDocumentStateRule().createState(this);
	}

	private void init(IArgs args) {
		String ruleName = ArgTools.getString(args, ARG_DOCUMENT_STATE_RULE,
				DOCUMENT_STATE_RULE_ALLVALLID);
		// An unknown rule name does not fail; it falls back to UnknownStateRule, which always
		// reports state 2.
		switch (ruleName) {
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
		document.addNotificationListener(DestroyedEvent.ID,
				listenDocumentDestroyed);
		document.addNotificationListener(AttributeChangedEvent.ID,
				listenDocumentAttributeChanged);
		triggerChangeEvent();
	}

	private void initSignatureContainers(IArgs args) {
		Stream<ISignatureContainer> containerList = SignatureContainerTools
				.createSignatureContainers(getDocument(), args);
		// Each container goes through addSignatureContainer, so duplicate locators keep only the
		// last one and every add fires a change event.
		containerList.forEach(c -> addSignatureContainer(c));
	}

	/**
	 * Return <code>true</code> if the sigContainer is changed relative to its
	 * last load/save state. This does not consider state changes of the
	 * sigContainers supported.
	 * 
	 * @return <code>true</code> than this container is changed
	 */
	@Override
	public boolean isChanged() {
		return getDocument().isChanged();
	}

	public boolean isLicenseRestricted() {
		return licenseRestricted;
	}

	protected ISignatureContainer lookupContainer(ILocator locator) {
		if (locator == null) {
			return null;
		}
		for (ISignatureContainer current : IterableTools
				.in(containerIterator())) {
			ILocator currentLocator = current.getLocator();
			// Locators match by identity or by equal path, so two locator objects for the same
			// resource count as one.
			if (currentLocator == locator) {
				return current;
			}
			if (currentLocator != null && (locator != null)) {
				if (currentLocator.getPath().equals(locator.getPath())) {
					return current;
				}
			}
		}
		return null;
	}

	/**
	 * Root method for handling model change events from the document.
	 * 
	 * @param event
	 *            The event to handle
	 */
	protected void onDocumentAttributeChanged(AttributeChangedEvent event) {
		// Only the changed flag is handled; other document attribute changes are ignored.
		if (event.getAttribute() == CommonDocument.ATTR_CHANGED) {
			onDocumentChangeChanged();
			return;
		}
	}

	private void onDocumentChangeChanged() {
		// When the document becomes dirty, validation results are dropped, since they described
		// the committed content.
		if (isChanged()) {
			// just release the states
			releaseStates();
		}
		redraw();
		triggerChangeEvent();
	}

	private void redraw() {
	}

	protected void releaseStates() {
		for (ISignatureContainer container : IterableTools
				.in(containerIterator())) {
			VSSignatureContainer.setSignatureContainerState(container, null);
		}
	}

	/**
	 * Removes an existing event listener for the local {@link ChangeEvent}.
	 * 
	 * @param listener
	 *            The listener to remove
	 * 
	 * @see ChangeEvent
	 */
	@Override
	public void removeChangeEventListener(INotificationListener listener) {
		dispatcher.removeNotificationListener(ChangeEvent.ID, listener);
	}

	/**
	 * Remove a element from the list of signature containers.
	 * <p>
	 * A {@link ChangeEvent} will be triggered.
	 * 
	 * @param container
	 *            The container to remove
	 */
	@Override
	public synchronized void removeSignatureContainer(
			ISignatureContainer container) {
		basicRemoveSignatureContainer(container);
		triggerChangeEvent();
	}

	private void setDocumentStateRule(IDocumentStateRule documentStateRule) {
		this.documentStateRule = documentStateRule;
	}

	public void setLicenseRestricted(boolean licenseRestricted) {
		this.licenseRestricted = licenseRestricted;
	}

	/**
	 * @return The number of signature containers on this document.
	 */
	@Override
	public synchronized int size() {
		return signatureContainers.size();
	}

	/**
	 * The state of the signature has been changed. Trigger compatible events.
	 */
	protected void triggerChangeEvent() {
		dispatcher.triggerEvent(new ChangeEvent(this));
	}

	@Override
	public IVSDocument validate(IArgs args) {
		basicValidate(args, isLicenseRestricted());
		return getState();
	}

	@Override
	public CompletionStage<IVSDocument> validateAsync(IArgs args) {
		// Default timeout comes from the validation environment when no validationTimeout argument
		// is given.
		Duration validationTimeout = ArgTools.getValue(args,
				ARG_VALIDATION_TIMEOUT, Duration.class,
				ValidationEnvironment.get().getDefaultValidationTimeout());
		// License restriction is read now, on the caller's thread, not when the task eventually
		// runs.
		boolean restricted = isLicenseRestricted();
		CompletableFuture<IVSDocument> completable = new CompletableFuture<>();
		Future<?> future = ValidationEnvironment.get().getExecutorService()
				.submit(() -> {
					basicValidate(args, restricted);
					completable.complete(getState());
				});
		// On timeout or failure the task is cancelled by interrupt and the caller still receives
		// the current, possibly partial, state instead of an exception.
		return completable
				.orTimeout(validationTimeout.toMillis(),
						TimeUnit.MILLISECONDS)
				.exceptionally(t -> {
					future.cancel(true);
					Log.warn(t.getMessage());
					return getState();
				});
	}

}

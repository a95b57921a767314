/*
 * Models one card terminal as a device that tracks the inserted card and publishes the principals
 * and credentials found on it. The terminal's card events reach onCardEvent, which calls
 * updateDevice. When the card is usable, updateDevice lazily creates a principal selector and a
 * credential selector, stores each on the card as an attribute, and may start them. When the card
 * is not usable, it cancels and removes them. Each selector's completion callback pushes its
 * result into setPrincipals or setCredentials and adds an info notice. The terminal state is
 * fetched on demand by at most one background CardTerminalStateSelector thread at a time.
 * withCardApplication opens card applications for callers.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CertificatePeriodValidator;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.smartcard.card.CardEvent;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.cardterminal.CardTerminalState;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.FeatureList;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.AliasMessage;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.notice.NoticeTools;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.state.AtomicState;
import de.obvara.tools.validation.IValidationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FactoredBy(factory = SmartcardDeviceProvider.class)
public class SmartcardDevice extends CommonDevice<SmartcardDeviceProvider> {

	/**
	 * Shared by every instance and incremented once per constructor call, so devices get ids such
	 * as device0, device1 and so on.
	 */
	private static int counter = 0;

	public static final String EA_ACTION_DEFAULT = "default"; //$NON-NLS-1$
	public final static String EA_DEBUG = "debug"; //$NON-NLS-1$

	public final static String EA_ACTION = "action"; //$NON-NLS-1$
	public final static String EA_VALUE = "value"; //$NON-NLS-1$

	public final static String PROP_CARD_TERMINAL_STATE = "cardTerminalState"; //$NON-NLS-1$
	// the cardterminal is a SPE terminal
	private static final String PROP_CARD_TERMINAL_IS_SPE = "cardTerminalIsSPE"; //$NON-NLS-1$

	public static final String PROP_CARD_PRODUCT_ID = "cardProductId"; //$NON-NLS-1$

	public static final String PROP_CARD_SERIAL_NUMBER = "cardSerialNumber"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Key under which createPrincipal caches the SmartcardPrincipal on its certificate, so
	 * repeated calls with the same certificate object return the same principal.
	 */
	private static final Attribute ATTR_PRINCIPAL = new Attribute("principal"); //$NON-NLS-1$

	/**
	 * Element names read from the device configuration by createPrincipalSelector,
	 * createCredentialSelector and their autostart lookups.
	 */
	public static final String CFG_PRINCIPAL_SELECTOR = "principalSelector"; //$NON-NLS-1$
	public static final String CFG_CREDENTIAL_SELECTOR = "credentialSelector"; //$NON-NLS-1$
	public static final String CFG_CLASS = "class"; //$NON-NLS-1$
	private static final String CFG_AUTOSTART = "autostart"; //$NON-NLS-1$

	private static final Logger Log = LoggerFactory.getLogger(SmartcardDevice.class);

	/**
	 * Each child of this configuration element becomes one validation action on the certificate
	 * period validator, keyed by the child's element name.
	 */
	private static final String CFG_PRINCIPAL_VALIDATION = "principalValidation"; //$NON-NLS-1$

	/**
	 * Argument defining that only unique signer certificates are returned.
	 *
	 */
	public static final String ARG_SIGNER_SELECTION_UNIQUE = "signerSelectionUnique"; //$NON-NLS-1$
	public static final String ARG_SIGNER_SELECTION_INTERACTIVE = "signerSelectionInteractive"; //$NON-NLS-1$
	public static final String ARG_SIGNER_SELECTION_UI = "signerSelectionUI"; //$NON-NLS-1$
	/**
	 * Argument keys read by withCardApplication: a ready application, an open connection, or an
	 * application class overriding the requested one.
	 */
	public static final String ARG_CARD_APPLICATION = "cardApplication"; //$NON-NLS-1$
	public static final String ARG_CARD_TERMINAL = "cardTerminal"; //$NON-NLS-1$
	public static final String ARG_CARD_APPLICATION_TYPE = "cardApplicationType"; //$NON-NLS-1$
	public static final String ARG_CARD_CONNECTION = "cardConnection"; //$NON-NLS-1$

	public static final String LIC_PRODUCT = "de.obvara.security.device.smartcard"; //$NON-NLS-1$

	/**
	 * Returns the first supported card holder certificate accepted by the filter built from
	 * args[identifier], or simply the first one when identifier is not defined. It throws if the
	 * filter cannot be built, if it comes back null, or if no certificate matches, which includes
	 * an empty collection.
	 */
	public static ICardHolderCertificate getCertificate(ICardHolderApplication app, IArgs args, String identifier)
			throws CardApplicationException {
		IX509CertificateFilter selector = null;
		if (args.isDefined(identifier)) {
			try {
				selector = CertificateFilterTools.getCertificateFilter(args, identifier);
			} catch (Exception e) {
				throw CardApplicationException.create(e);
			}
			if (selector == null) {
				throw new CardApplicationException("certificate not found"); //$NON-NLS-1$
			}
		}
		Collection<ICardHolderCertificate> certs = app.getSupportedCardHolderCertificates();
		// The iteration order of the application's collection decides which certificate wins when
		// several pass the filter.
		for (ICardHolderCertificate cert : certs) {
			if (selector != null) {
				if (!selector.accept(cert)) {
					continue;
				}
			}
			return cert;
		}
		throw new CardApplicationException("certificate not found"); //$NON-NLS-1$
	}

	/**
	 * Return the signer certificate possibly selected by name argument
	 *
	 * @param app
	 * @param args
	 * @return The signer certificate
	 * @throws CardApplicationException
	 */
	public static ICardHolderCertificate getSignerCertificate(ICardHolderApplication app, IArgs args)
			throws CardApplicationException {
		try {
			// Any exception from the first lookup, not only a missing argument, triggers the
			// fallback. If the principal lookup also fails, its exception is the one thrown.
			return getCertificate(app, args, "signerIdentifier"); //$NON-NLS-1$
		} catch (Exception e) {
			// fall back to the principal argument
			return getCertificate(app, args, "principal"); //$NON-NLS-1$
		}
	}

	/**
	 * Registered on the terminal in the constructor, so every CardEvent ends up in onCardEvent.
	 */
	private final INotificationListener listenCardEvent = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			onCardEvent((CardEvent) event);
		}
	};

	/**
	 * The SCardConnect timeout in ms;
	 */
	private int connectTimeout = 10000;

	/**
	 * Per-device keys for the selectors cached on the card. The same objects also serve as
	 * monitors, so creation and reset of each selector kind are serialized per device.
	 */
	private final Attribute attrPrincipalSelector = new Attribute("principalSelector"); //$NON-NLS-1$

	private final Attribute attrCredentialSelector = new Attribute("credentialSelector"); //$NON-NLS-1$

	/**
	 * Updated from the selector's configuration when a selector is created. While false, the
	 * ensure methods run the selector on demand instead of at creation.
	 */
	private boolean credentialSelectorAutostart = false;

	private boolean principalSelectorAutostart = false;

	private final ICardTerminal cardTerminal;

	/**
	 * Replaced by configure. createPrincipal uses it to attach period validation notices to new
	 * principals.
	 */
	private CertificatePeriodValidator validator;

	/**
	 * The running terminal state request, guarded by lock; non-null means a request is in progress
	 * and no new one is started.
	 */
	private CardTerminalStateSelector selector;

	protected SmartcardDevice(SmartcardDeviceProvider deviceProvider, ICardTerminal terminal) {
		// The id comes from the shared counter, for example "device0" for the first instance, and
		// the label from the terminal name.
		super(deviceProvider, ("device") + counter++); //$NON-NLS-1$
		setLabel(terminal.getName());
		//
		cardTerminal = terminal;
		cardTerminal.addNotificationListener(CardEvent.ID, listenCardEvent);
		//
		validator = new CertificatePeriodValidator();
		validator.setAddSubjectLabel(false);
	}

	@Override
	public Object basicGetValue(String name) throws FieldException {
		// Serial number and product id are read from the current card. Without a valid card, these
		// names fall through to the superclass lookup.
		if (PROP_CARD_SERIAL_NUMBER.equals(name)) {
			ICard tempCard = getCard();
			if (tempCard != null) {
				return tempCard.getAttribute(name);
			}
		} else if (PROP_CARD_PRODUCT_ID.equals(name)) {
			ICard tempCard = getCard();
			if (tempCard != null) {
				ICardProduct product = CardProductTools.getCardProduct(tempCard);
				if (product != null) {
					return product.getId();
				}
			}
		} else if (PROP_CARD_TERMINAL_IS_SPE.equals(name) || PROP_CARD_TERMINAL_STATE.equals(name)) {
			// May be null on the first call, which starts an asynchronous request. A
			// PROP_CARD_TERMINAL_STATE change event follows when the request finishes.
			CardTerminalState cardTerminalState = getCardTerminalState();
			if (cardTerminalState == null) {
				return null;
			}
			if (PROP_CARD_TERMINAL_IS_SPE.equals(name)) {
				FeatureList featureList = cardTerminalState.getFeatureList();
				// The terminal counts as SPE when either verify-PIN feature code in its feature
				// list is non-zero.
				return featureList.getVerifyPinDirect() != 0 || featureList.getVerifyPinStart() != 0;
			} else {
				return cardTerminalState;
			}
		}
		return super.basicGetValue(name);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		//
		validator = new CertificatePeriodValidator();
		validator.setAddSubjectLabel(false);
		// configure principal validation if any
		IElement elPrincipalValidation = element.element(CFG_PRINCIPAL_VALIDATION);
		if (elPrincipalValidation != null) {
			Iterator<IElement> itValidations = elPrincipalValidation.elementIterator();
			while (itValidations.hasNext()) {
				IElement validation = itValidations.next();
				String name = validation.getName();
				String value = validation.attributeValue(EA_VALUE, null);
				// The action defaults to "default"; value and debug stay null when absent.
				String action = validation.attributeValue(EA_ACTION, EA_ACTION_DEFAULT);
				String debug = validation.attributeValue(EA_DEBUG, null);
				validator.setAction(name, value, action, debug);
			}
		}
		// reset the selectors to apply new config
		resetPrincipalSelector();
		resetCredentialSelector();
	}

	/**
	 * A configuration error is only logged, and the selector is still returned. Autostart keeps
	 * its previous value when the element lacks the attribute.
	 */
	protected CredentialSelector createCredentialSelector() {
		CredentialSelector selector = new CredentialSelector(this);
		if (getConfiguration() != null) {
			IElement elSelector = getConfiguration().element(CFG_CREDENTIAL_SELECTOR);
			if (elSelector != null) {
				try {
					selector.configure(elSelector);
				} catch (ConfigurationException e) {
					Log.error(getLogPrefix() + " error configuring " + selector, e); //$NON-NLS-1$
				}
				// start selection asynch?
				credentialSelectorAutostart = ElementTools.getBool(elSelector, CFG_AUTOSTART,
						credentialSelectorAutostart);
			}
		}
		selector.addTaskCallback(new TaskCallbackAdapter<List<ICredential>>() {
			@Override
			protected void onFinished(List<ICredential> result) {
				SmartcardDevice.this.setCredentials(result);
				// if there was no error, reflect result of selection
				if (!NoticeTools.hasError(SmartcardDevice.this)) {
					IMessage msg = Msg.getMessage("SmartcardDevice.receivedCredentials"); //$NON-NLS-1$
					String code = NoticeTools.getActivityCode(AtomicState.OK.getId(), "credentials"); //$NON-NLS-1$
					SmartcardDevice.this.addNotice(new Notice(INotice.SEVERITY_INFO, false, new AliasMessage(code, msg)));
				}
			}
		});
		return selector;
	}

	/**
	 * Create the certificate chain for certificate starting with principal
	 * certificate
	 *
	 * @return
	 */
	protected SmartcardPrincipal createIssuer(SmartcardPrincipal principal) {
		IX509PublicKeyCertificate certificate = principal.getX509PublicKeyCertificate();
		// keep the unchained principal certs 0..n
		IX509Certificate[] path = ValidationTools.getCertificatePath(certificate, true);
		SmartcardPrincipal current = principal;
		SmartcardPrincipal issuer = null;
		for (IX509Certificate cert : path) {
			SmartcardPrincipal tempPrincipal = createPrincipal((IX509PublicKeyCertificate) cert);
			// This identity check works because createPrincipal returns the cached principal for
			// the principal's own certificate object.
			if (tempPrincipal != principal) {
				if (issuer == null) {
					issuer = tempPrincipal;
				}
				current.setIssuer(tempPrincipal);
				current = tempPrincipal;
			}
		}
		return issuer;
	}

	public SmartcardPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		// Validation and notice collection run only the first time a given certificate object is
		// seen; later calls reuse the cached principal.
		SmartcardPrincipal principal = (SmartcardPrincipal) certificate.getAttribute(ATTR_PRINCIPAL);
		if (principal == null) {
			principal = new SmartcardPrincipal(this, certificate);
			// validate the certificate and add notices
			IValidationResult result = this.validator.validate(certificate);
			for (INotice note : result.getNotices()) {
				principal.addNotice(note);
			}
			certificate.setAttribute(ATTR_PRINCIPAL, principal);
		}
		return principal;
	}

	protected CommonPrincipalSelector createPrincipalSelector() {
		CommonPrincipalSelector selector;
		if (getConfiguration() == null) {
			// if no config, collect all certificates in the card holder directory
			selector = new PrincipalSelectorAllCertificates(this);
		} else {
			// Both branches build the same all-certificates selector. The configuration only adds
			// selector settings and the autostart flag.
			selector = new PrincipalSelectorAllCertificates(this);
			IElement elPrincipalSelector = getConfiguration().element(CFG_PRINCIPAL_SELECTOR);
			if (elPrincipalSelector != null) {
				// start selection asynch?
				principalSelectorAutostart = ElementTools.getBool(elPrincipalSelector, CFG_AUTOSTART,
						principalSelectorAutostart);
				try {
					selector.configure(elPrincipalSelector);
				} catch (ConfigurationException e) {
					Log.error(getLogPrefix() + " error configuring " + selector, e); //$NON-NLS-1$
				}
			}
		}
		selector.addTaskCallback(new TaskCallbackAdapter<List<IPrincipal>>() {
			@Override
			protected void onFinished(List<IPrincipal> result) {
				SmartcardDevice.this.setPrincipals(result);
				// if there was no error, reflect result of selection
				if (!NoticeTools.hasError(SmartcardDevice.this)) {
					IMessage msg = Msg.getMessage("SmartcardDevice.receivedPrincipals"); //$NON-NLS-1$
					String code = NoticeTools.getActivityCode(AtomicState.OK.getId(), "principals"); //$NON-NLS-1$
					SmartcardDevice.this.addNotice(new Notice(INotice.SEVERITY_INFO, false, new AliasMessage(code, msg)));
				}
			}
		});
		return selector;
	}

	@Override
	protected void ensureCredentialsAvailable() {
		// Nothing happens without a valid card. With autostart on, the getter has already started
		// the selector, so it is not run a second time here.
		super.ensureCredentialsAvailable();
		try {
			if (!isCardValid()) {
				return;
			}
			CredentialSelector selector = getCredentialSelector();
			if (selector != null && !credentialSelectorAutostart) {
				selector.run();
			}
		} catch (Exception e) {
			Log.warn(getLogPrefix() + " error waiting for credentials ", e); //$NON-NLS-1$
		}
	}

	@Override
	protected void ensurePrincipalsAvailable() {
		super.ensurePrincipalsAvailable();
		try {
			if (!isCardValid()) {
				return;
			}
			CommonPrincipalSelector selector = getPrincipalSelector();
			if (selector != null && !principalSelectorAutostart) {
				Log.info("{} synch retrieve principals", getLogPrefix()); //$NON-NLS-1$
				selector.run();
				// Waits at most the connect timeout (10000 ms unless changed). On timeout, the
				// event is logged at info level and the principals are left as they were.
				List<IPrincipal> tempPrincipals = selector.get(getConnectTimeout(), TimeUnit.MILLISECONDS);
				// Also set here so the result is in place when this method returns, in addition to
				// the selector's callback.
				setPrincipals(tempPrincipals);
			}
		} catch (TimeoutException e) {
			Log.info("{} timeout waiting for principals", getLogPrefix()); //$NON-NLS-1$
		} catch (Exception e) {
			Log.warn("{} error waiting for principals", getLogPrefix(), e); //$NON-NLS-1$
		}
	}

	public void freeSecondaryResources() {
		getCardTerminal().freeSecondaryResources();
	}

	/**
	 * Returns null both when no card is present and when the card's state is invalid; callers
	 * treat either case as "no card".
	 */
	public ICard getCard() {
		ICardTerminal terminal = getCardTerminal();
		ICard card = terminal.getCard();
		if (card == null) {
			return null;
		}
		if (card.getState().isInvalid()) {
			return null;
		}
		return card;
	}

	public ICardTerminal getCardTerminal() {
		return cardTerminal;
	}

	public CardTerminalState getCardTerminalState() {
		ICardTerminal terminal = getCardTerminal();
		CardTerminalState cardTerminalState = CardTerminalTools.getCardTerminalState(terminal);
		if (cardTerminalState == null) {
			requestCardTerminalState(); // if so, trigger request
		}
		return cardTerminalState;
	}

	/**
	 * Return the SCardConnect timeout in ms
	 *
	 * @return
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * Creates at most one selector per card and stores it on the card, so a newly inserted card
	 * gets a fresh one. Autostart runs the selector while the monitor is still held.
	 */
	protected CredentialSelector getCredentialSelector() {
		synchronized (attrCredentialSelector) {
			ICard card = getCard();
			if (card == null) {
				return null;
			}
			CredentialSelector selector = (CredentialSelector) card.getAttribute(attrCredentialSelector);
			if (selector == null) {
				selector = createCredentialSelector();
				card.setAttribute(attrCredentialSelector, selector);
				if (credentialSelectorAutostart) {
					selector.run();
				}
			}
			return selector;
		}
	}

	public String getLabel() {
		return cardTerminal.getName();
	}

	/**
	 * Works the same way as getCredentialSelector, using the principal selector attribute and its
	 * own autostart flag.
	 */
	protected CommonPrincipalSelector getPrincipalSelector() {
		synchronized (attrPrincipalSelector) {
			ICard card = getCard();
			if (card == null) {
				return null;
			}
			CommonPrincipalSelector selector = (CommonPrincipalSelector) card.getAttribute(attrPrincipalSelector);
			if (selector == null) {
				selector = createPrincipalSelector();
				card.setAttribute(attrPrincipalSelector, selector);
				if (principalSelectorAutostart) {
					Log.info("{} asynch retrieve principals", getLogPrefix()); //$NON-NLS-1$
					selector.run();
				}
			}
			return selector;
		}
	}

	/**
	 * Unlike getCard, this also rejects a card when the terminal's own state is invalid.
	 */
	protected boolean isCardValid() {
		ICardTerminal terminal = getCardTerminal();
		if (terminal.getState().isInvalid()) {
			return false;
		}
		ICard card = terminal.getCard();
		if (card == null) {
			return false;
		}
		if (card.getState().isInvalid()) {
			return false;
		}
		return true;
	}

	protected void onCardEvent(CardEvent event) {
		updateDevice();
		// The event carries null old and new values and only tells listeners that the device state
		// may have changed.
		triggerEvent(new AttributeChangedEvent(this, IDevice.ATTR_STATE, null, null));
	}

	/**
	 * Notices and both selectors are cleared before the terminal is renewed, so stale results from
	 * the old card do not survive.
	 */
	public void renew() {
		clearNotices();
		resetPrincipalSelector();
		resetCredentialSelector();
		getCardTerminal().renew();
	}

	/**
	 * Start a thread requesting the card terminal state, unless a request is
	 * already running.
	 */
	protected void requestCardTerminalState() {
		// A non-null selector means a request is already running, so the call returns without
		// starting another.
		synchronized (lock) {
			if (selector != null) {
				return;
			}
			Log.trace("{} create CardTerminalStateSelector", getLogPrefix()); //$NON-NLS-1$
			selector = new CardTerminalStateSelector(this);
			selector.addTaskCallback(new TaskCallbackAdapter<CardTerminalState>() {
				protected void onFailed(TaskFailed exception) {
					synchronized (lock) {
						// Clearing the field under the lock lets the next getCardTerminalState
						// call start a new request.
						selector = null;
					}
					triggerEvent(new AttributeChangedEvent(this, PROP_CARD_TERMINAL_STATE, null, null));
				}

				@Override
				protected void onFinished(CardTerminalState result) {
					synchronized (lock) {
						selector = null;
					}
					triggerEvent(new AttributeChangedEvent(this, PROP_CARD_TERMINAL_STATE, null, result));
				}
			});
		}
		// The task runs on its own thread, named after the selector's label, and is started after
		// the lock has been released.
		new Thread(selector, selector.getLabel()).start();

	}

	/**
	 * Cancels any running selector with interruption and removes it from the card, so the next
	 * getter creates a new one. The credential list is emptied even when no card is present.
	 */
	protected void resetCredentialSelector() {
		synchronized (attrCredentialSelector) {
			ICard card = getCard();
			if (card != null) {
				Future<?> selector = (Future<?>) card.getAttribute(attrCredentialSelector);
				if (selector != null) {
					selector.cancel(true);
				}
				card.setAttribute(attrCredentialSelector, null);
			}
		}
		setCredentials(new ArrayList<ICredential>(0));
	}

	protected void resetPrincipalSelector() {
		synchronized (attrPrincipalSelector) {
			ICard card = getCard();
			if (card != null) {
				Future<?> selector = (Future<?>) card.getAttribute(attrPrincipalSelector);
				if (selector != null) {
					selector.cancel(true);
				}
				card.setAttribute(attrPrincipalSelector, null);
			}
		}
		setPrincipals(new ArrayList<IPrincipal>(0));
	}

	/**
	 * Set the SCardConnect timeout in ms
	 *
	 * @param connectTimeout
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	@Override
	public Object setValue(String name, Object value) throws FieldException {
		// Only the serial number is written to the card, and only while a valid card is present;
		// every other name goes to the superclass.
		ICard tempCard = getCard();
		if (tempCard != null) {
			if (PROP_CARD_SERIAL_NUMBER.equals(name)) {
				return tempCard.setAttribute(name, value);
			}

		}
		return super.setValue(name, value);
	}

	/**
	 * Calling the getter is enough here: it creates the selector for the current card and starts
	 * it if autostart is on.
	 */
	protected void updateCredentials() {
		getCredentialSelector();
	}

	protected void updateDevice() {
		// On an invalid card, notices are cleared along with both selectors, so the device shows
		// empty lists.
		if (isCardValid()) {
			updatePrincipals();
			updateCredentials();
		} else {
			clearNotices();
			resetPrincipalSelector();
			resetCredentialSelector();
		}
	}

	protected void updatePrincipals() {
		getPrincipalSelector();
	}

	/*
	 * Use the card application from the arguments if present; otherwise create it
	 * on the given or a newly connected card connection.
	 */
	public <T extends ICardApplication, R> R withCardApplication(Class<T> clazz, IArgs args, String identifier, //
			Function<T, R> function) throws Exception {
		// An application passed in the arguments takes priority and is used directly, without
		// opening a connection or selecting a certificate.
		T app = (T) ArgTools.getObject(args, ARG_CARD_APPLICATION, null);
		if (app != null) {
			return function.apply(app);
		}
		boolean localConnection = false;
		ICardConnection connection = (ICardConnection) ArgTools.getObject(args, ARG_CARD_CONNECTION, null);
		if (connection == null) {
			ICard card = this.getCard();
			if (card == null) {
				throw new ObjectCreationException("no card"); //$NON-NLS-1$
			}
			// A connection opened here is marked as local, so that the error path knows it owns
			// it.
			connection = CardTools.connectTransacted(card, this.getConnectTimeout());
			localConnection = true;
		}
		try {
			ICardProduct product = CardProductTools.getCardProduct(connection);
			// The arguments may name a different application class, loaded with this class's
			// loader; otherwise clazz is used.
			Class<T> cardApplication = ArgTools.getClass(args, ARG_CARD_APPLICATION_TYPE, clazz,
					this.getClass().getClassLoader());
			app = product.createCardApplication(connection, cardApplication);
			if (app instanceof ICardHolderApplication) {
				// For card holder applications, the certificate chosen by identifier is set before
				// the function runs; getCertificate throws if none matches.
				ICardHolderCertificate signerCert = SmartcardDevice.getCertificate((ICardHolderApplication) app, args,
						identifier);
				((ICardHolderApplication) app).setCardHolderCertificate(signerCert);
			}
			return function.apply(app);
		} catch (Exception e) {
			// Only a connection opened by this method is closed on failure. A close error is
			// ignored so that the original exception is rethrown.
			if (localConnection && connection != null) {
				try {
					connection.close(1);
				} catch (CardException de) {
					// ignore
				}
			}
			throw e;
		}
	}

}

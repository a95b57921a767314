package de.obvara.security.device.pool.smartcard;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.pool.impl.AcceptException;
import de.obvara.security.device.pool.impl.CommonPoolListener;
import de.obvara.security.device.pool.impl.GenericPool;
import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.security.device.smartcard.app.signature.SmartcardSigner;
import de.obvara.security.device.smartcard.device.SmartcardDeviceProvider;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardFilter;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.card.ICardTerminalFilter;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.infoset.IElementSerializationHandler;
import de.obvara.tools.lang.BooleanTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.Converter;

import java.util.Collection;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fill a {@link GenericPool} with applications based on smartcards.
 * <p>
 * A {@link SmartcardPoolListener} will react on smartcards inserted into card
 * terminal. For any such combination of card and card terminal it will check
 * for a certificate that matches the subject filter. It then tries to create an
 * application on that card and a device connected to the card terminal and
 * register a new entry into the pool.
 * 
 */
public class SmartcardPoolListener<T extends ISecurityApplication> extends
		CommonPoolListener<T> implements ISmartcardPoolMonitorListener {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	static private final Logger Log = LoggerFactory
			.getLogger(SmartcardPoolListener.class);

	/**
	 * This monitor is static and shared by all instances. Every started pool registers with it,
	 * and it dispatches card events to each registered listener.
	 */
	private static final SmartcardPoolMonitor MONITOR = new SmartcardPoolMonitor();

	/**
	 * The filter description instructing the pool to inspect only matching cards
	 */
	private ICardFilter cardFilter;

	/**
	 * The filter description instructing the pool to inspect only matching card
	 * terminals
	 */
	private ICardTerminalFilter cardTerminalFilter;

	/**
	 * Three-state value: null means not configured, so only the environment defaults apply.
	 */
	private Boolean disableSPE = null;

	/**
	 * Create a {@link SmartcardPoolListener} operating on a {@link GenericPool}
	 * .
	 * 
	 * @param pool
	 */
	public SmartcardPoolListener(GenericPool<T> pool) {
		super(pool);
	}

	/**
	 * Actually authenticate the {@link ISecurityApplication} held by the
	 * {@link PoolEntry}.
	 */
	@Override
	public void authenticate(GenericPool<T> pool, PoolEntry<T> entry)
			throws AcceptException, SecurityApplicationException {
		// This cast assumes that every entry was created by openApplication through the smartcard
		// device.
		SmartcardSigner signer = (SmartcardSigner) entry
				.getSecurityApplication();
		if (getPasswordProvider() != null) {
			signer.setPasswordProvider(getPasswordProvider());
		}
		// An empty PIN is not set, so the signer falls back to the password provider or its own
		// prompt.
		if (!CryptoTools.isEmpty(getPin())) {
			signer.setAuthenticationPin(getPin());
		}
		// add more detailed login prompt
		ICard card = signer.getCardApplication().getCard();
		ICardTerminal cardTerminal = card.getCardTerminal();
		IX509PublicKeyCertificate cert = signer.getCertificate();
		String subjectName = CertificateTools.getSubjectLabel(cert);
		String certificateLabel = Msg.getString(
				"SmartcardPoolListener.certificateLabel", pool.getLabel(), //$NON-NLS-1$
				cardTerminal.getName(), subjectName, cert.getCertificateUsage()
						.getLabel());
		String pinLabel = signer.getCardApplication()
				.getAuthenticationPinInfo().getLabel();
		String tmpPrompt = Msg.getString(
				"SmartcardPoolListener.authenticationPrompt", certificateLabel, //$NON-NLS-1$
				pinLabel);
		signer.setAuthenticationPrompt(tmpPrompt);
		// This call blocks until authentication completes. An interrupt is restored on the thread
		// before it is converted.
		try {
			signer.authenticate().get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SecurityApplicationException("execution interrupted", e);
		} catch (ExecutionException e) {
			// The cause of type SecurityApplicationException is extracted from the execution
			// chain, so callers see the signer's own failure.
			throw ExceptionTools
					.createTypedFromChain(e, SecurityApplicationException.class);
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// A missing attribute keeps the current value, because the present value is passed as the
		// default to the conversion.
		String valueString = element.attributeValue("disableSPE", null);
		Boolean valueBoolean = Converter.asThreeState(valueString,
				getDisableSPE());
		setDisableSPE(valueBoolean);
		try {
			IElement cardTerminalFilterElement = element
					.element("cardTerminalFilter");
			if (cardTerminalFilterElement != null) {
				setCardTerminalFilter(ElementTools
						.createObject(cardTerminalFilterElement,
								ICardTerminalFilter.class, getContext(),
								Args.create()));
			}
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	protected String createErrorMessageWithCerts(String msg,
			Collection<ICardHolderCertificate> certificates) {
		StringBuilder sb = new StringBuilder();
		sb.append(msg);
		sb.append("\navailable certificates:\n\n");
		for (ICardHolderCertificate cert : certificates) {
			sb.append(cert.toString());
			sb.append("\n\n");
		}
		return sb.toString();
	}

	/**
	 * The type of application created on the device for the pool entry.
	 * 
	 * @return The type of application
	 */
	protected Class<ISigner> getApplicationType() {
		return ISigner.class;
	}

	protected Class<ISignApplication> getCardApplicationType() {
		return ISignApplication.class;
	}

	public ICardFilter getCardFilter() {
		return cardFilter;
	}

	public ICardTerminalFilter getCardTerminalFilter() {
		return cardTerminalFilter;
	}

	/**
	 * @return the disableSPE
	 */
	public Boolean getDisableSPE() {
		return disableSPE;
	}

	@Override
	public void housekeeping() {
	}

	/**
	 * @return the disableSPE
	 */
	public boolean isDisableSPE() {
		// Null is treated as false.
		return disableSPE == null ? false : disableSPE.booleanValue();
	}

	@Override
	public void onStartAfter(GenericPool<T> pool) {
		// register pool to be informed of card detection and card removal on
		// any card terminal
		MONITOR.registerListener(this);
	}

	@Override
	public void onStartBefore(GenericPool<T> pool) {
	}

	@Override
	public void onStopAfter(GenericPool<T> pool) {
	}

	@Override
	public void onStopBefore(GenericPool<T> pool) {
		// deregister pool to be no longer informed
		MONITOR.unregisterListener(this);
	}

	/**
	 * Try to open a new application on the inserted card connection.
	 * <p>
	 * If the card application open is successful an entry will be added to the
	 * {@link #getPool()}.
	 * 
	 * @param connection
	 * 
	 * @throws AcceptException
	 */
	@Override
	public void openApplication(ICardConnection connection)
			throws AcceptException {
		// The monitor may still call back during shutdown or before start, so this check guards
		// the pool.
		if (!getPool().isStarted()) {
			// The pool is not started. It is not allowed to add new entries
			// even if an external try to accept is detected.
			String msg = Msg.getString("SmartcardPoolListener.ErrorAcceptNotStarted", //$NON-NLS-1$
					getPool().getLabel());
			throw new AcceptException(msg);
		}
		// Filters run cheapest first: terminal, then card, then the card product and certificate
		// lookup. A null filter accepts everything.
		if (getCardTerminalFilter() != null
				&& !getCardTerminalFilter().accept(
						connection.getCardTerminal())) {
			String msg = Msg.getString(
					"SmartcardPoolListener.ErrorAcceptCardTerminalFilterNoMatch", //$NON-NLS-1$
					getPool().getLabel(), getCardTerminalFilter());
			throw new AcceptException(msg);
		}
		if (getCardFilter() != null
				&& !getCardFilter().accept(connection.getCard())) {
			String msg = Msg.getString(
					"SmartcardPoolListener.ErrorAcceptCardFilterNoMatch", //$NON-NLS-1$
					getPool().getLabel(), getCardFilter());
			throw new AcceptException(msg);

		}

		// a card terminal was filtered in ...
		// check if a card product can be determined and create a card
		// application based on the subject selector
		Class<? extends ICardHolderApplication> cardAppType = getCardApplicationType();
		try {
			Log.debug("{} open card application on {}", getLogLabel(),
					connection);
			ICardProduct product = CardProductTools.getCardProduct(connection);
			ICardHolderApplication cardApp = (ICardHolderApplication) product
					.createCardApplication(connection, cardAppType);
			Log.debug("{} opened card application on {}", getLogLabel(),
					connection);
			// set up SPE handling
			cardApp.setEnforceSPE(SmartcardEnvironment.get().isEnforceSPE()
					&& !isDisableSPE());
			cardApp.setDisableSPE(SmartcardEnvironment.get().isDisableSPE()
					|| isDisableSPE());
			ISignApplication signApplication = (ISignApplication) cardApp;
			ICardHolderCertificate certificate = searchCertificate(signApplication);
			// The chosen certificate must be set before the device application is created, because
			// the signer uses it.
			signApplication.setCardHolderCertificate(certificate);
			// we have now a certificate and create the device and application.
			// The device is more or less only a wrapper around the real card
			// holder application in that it simulates a uniform card consumer
			// interface (the device).
			SmartcardDeviceProvider provider = DeviceTools
					.lookupDeviceProvider(SmartcardDeviceProvider.class);
			IDevice device = provider.createInstance(cardApp.getCard()
					.getCardTerminal());
			IArgs args = Args.create();
			args.put("cardApplication", signApplication);
			T app = (T) device.createApplication(getApplicationType().getName(),
					args);
			// fill in pool entry properties
			ICard card = cardApp.getCard();
			ICardTerminal cardTerminal = card.getCardTerminal();
			String subjectName = CertificateTools.getSubjectLabel(certificate);
			String label = Msg.getString(
					"SmartcardPoolListener.certificateLabel", getPool() //$NON-NLS-1$
							.getLabel(), cardTerminal.getName(), subjectName,
					certificate.getCertificateUsage().getLabel());
			IExtractCertificateApplication extractApp = product
					.createCardApplication(connection,
							IExtractCertificateApplication.class);
			// The public key certificates are read here before the application is published. A
			// failure makes the accept fail instead of occurring later in use.
			extractApp.getPublicKeyCertificates();

			// publish the open application to the pool
			getPool().addApplication(app, label);
		} catch (AcceptException e) {
			throw e;
		} catch (Exception e) {
			Log.info("{} can't open application ({})", getLogLabel(),
					ExceptionTools.getMessageShort(e));
			String msg = Msg.getString(
					"SmartcardPoolListener.ErrorAcceptCantOpenApplication", //$NON-NLS-1$
					getPool().getLabel(), ExceptionTools.getMessageShort(e));
			throw new AcceptException(msg, e);
		}
	}

	@Override
	public void preferencesRestore(IPreferences prefs) {
		super.preferencesRestore(prefs);
		try {
			String tmpString = prefs.get("certificateFilter"); //$NON-NLS-1$
			IX509CertificateFilter tempFilter = CertificateFilterTools
					.createCertificateFilter(tmpString);
			// If no filter can be created from the stored preference, the current filter is left
			// in place.
			if (tempFilter != null) {
				setCertificateFilter(tempFilter);
			}
		} catch (ObjectCreationException e) {
			Log.warn("{} failed to restore preferences ", this, e); //$NON-NLS-1$
		}
	}

	@Override
	public void preferencesStore(IPreferences prefs) {
		super.preferencesStore(prefs);
		try {
			// The filter is stored only if it can serialize itself; otherwise the preference is
			// left untouched.
			if (getCertificateFilter() instanceof IElementSerializable) {
				IElement element = ElementFactory.get().createElement(
						"certificateFilter");
				((IElementSerializable) getCertificateFilter())
						.serialize(element);
				prefs.put("certificateFilter", element.asXML());
			}
		} catch (ElementSerializationException e) {
			Log.warn("{} failed to store preferences ", this, e); //$NON-NLS-1$
		}
	}

	@Override
	public void refresh() {
		MONITOR.refresh();
	}

	@Override
	public void retry(GenericPool<T> genericPool, PoolEntry<T> entry) {

		SmartcardSigner signer = (SmartcardSigner) entry
				.getSecurityApplication();

		// The signer is disposed before the card is requeued. The monitor then connects later and
		// creates a fresh entry through openApplication.
		signer.dispose();

		ICard card = signer.getCardApplication().getCard();

		// Make the smartcard monitor retry to open the app in some time
		MONITOR.connectLater(card);
	}

	protected ICardHolderCertificate searchCertificate(ICardApplication app)
			throws AcceptException {
		IX509CertificateFilter selector = getCertificateFilter();
		if (!(app instanceof ICardHolderApplication)) {
			String msg = Msg.getString(
					"SmartcardPoolListener.ErrorAcceptNoCertificates", //$NON-NLS-1$
					getPool().getLabel());
			throw new AcceptException(msg);
		}
		Collection<ICardHolderCertificate> certificates = ((ICardHolderApplication) app)
				.getSupportedCardHolderCertificates();
		// Without a selector, a card is accepted only if it holds exactly one certificate. Several
		// certificates reject it.
		if (selector == null) {
			// go for the certificate only if there is no ambiguity...
			if (certificates.size() > 1) {
				String msg = Msg.getString(
						"SmartcardPoolListener.ErrorAcceptNoCertificateSelector", //$NON-NLS-1$
						getPool().getLabel());
				String msgWithCerts = createErrorMessageWithCerts(msg,
						certificates);

				throw new AcceptException(msgWithCerts);
			}
			// An empty collection makes next() throw NoSuchElementException, which openApplication
			// reports as a cannot-open failure.
			return certificates.iterator().next();
		}
		ICardHolderCertificate result = null;
		// With a selector, exactly one certificate must match. A second match or no match at all
		// rejects the card, and the message lists every certificate.
		for (ICardHolderCertificate cert : certificates) {
			if (selector.accept(cert)) {
				if (result != null) {
					// go for uniqueness to prevent incorrect certificate
					// selections
					String msg = Msg.getString(
							"SmartcardPoolListener.ErrorAcceptCertificateSelectorNotUnique", //$NON-NLS-1$
							getPool().getLabel(), getCertificateFilter());
					String msgWithCerts = createErrorMessageWithCerts(msg,
							certificates);
					throw new AcceptException(msgWithCerts);
				}
				result = cert;
			}
		}
		if (result == null) {
			String msg = Msg.getString(
					"SmartcardPoolListener.ErrorAcceptDoesNotMatch", //$NON-NLS-1$
					getPool().getLabel());
			String msgWithCerts = createErrorMessageWithCerts(msg, certificates);
			throw new AcceptException(msgWithCerts);
		}
		return result;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// prepare custom attributes
		element.setAttributeValue("disableSPE",
				BooleanTools.toStringThreeState(getDisableSPE()));
		Object target = getCardTerminalFilter();
		if (target != null) {
			IElement tempElement = element
					.newElementMapped("cardTerminalFilter");
			// Serialization is tried through the object itself, then through its factory. If
			// neither can serialize it, an empty element remains.
			if (target instanceof IElementSerializable) {
				((IElementSerializable) target).serialize(tempElement);
			} else {
				if (target instanceof IFactorySupport) {
					IFactory factory = ((IFactorySupport) target).getFactory();
					if (factory instanceof IElementSerializationHandler) {
						((IElementSerializationHandler) factory).serialize(
								target, tempElement);
					}
				}
			}
		}
	}

	public void setCardFilter(ICardFilter cardFilter) {
		this.cardFilter = cardFilter;
	}

	public void setCardTerminalFilter(ICardTerminalFilter cardTerminalFilter) {
		this.cardTerminalFilter = cardTerminalFilter;
	}

	/**
	 * @param disableSPE
	 *            the disableSPE to set
	 */
	public void setDisableSPE(Boolean disableSPE) {
		this.disableSPE = disableSPE;
	}
}

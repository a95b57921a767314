/*
 * Pools card signers: a card or card connection offered to the pool is checked against the started
 * state, the size limit and the optional terminal and card filters. For a connection, a sign
 * application is then opened, one holder certificate is chosen and a signer is created. The card
 * is authenticated, and only then does the new entry join the pool. A static count of started
 * pools is shared by every instance; basicStart checks it against the licensed limit before
 * raising it, and basicStop lowers it. Both also register or unregister the pool with the shared
 * SmartcardPoolMonitor. configure and serialize carry the three-state disableSPE attribute and the
 * certificate and terminal filter child elements.
 */
package de.obvara.security.device.pool.smartcard;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.pool.device.CommonPool;
import de.obvara.security.device.pool.device.PoolDevice;
import de.obvara.security.device.pool.device.PoolDeviceProvider;
import de.obvara.security.device.pool.device.PoolEntry;
import de.obvara.security.device.smartcard.app.signing.SmartcardSigner;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardFilter;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.card.ICardTerminalFilter;
import de.obvara.security.smartcard.card.RegexCardTerminalFilter;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.infoset.IElementSerializationHandler;
import de.obvara.tools.lang.BooleanTools;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.Collection;

import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * A specific implementation of :{@link CommonPool} for card signers
 * 
 */
public class SmartcardSignerPool extends CommonPool implements ISmartcardPool {

	/**
	 * Number of currently started pools.
	 * 
	 */
	private static int activePoolCount = 0;

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Return the activePoolCount.
	 * 
	 * @return The activePoolCount.
	 */
	public static int getActivePoolCount() {
		return activePoolCount;
	}

	private ICardFilter cardFilter;

	private ICardTerminalFilter cardTerminalFilter;

	private IX509CertificateFilter certificateFilter;

	/**
	 * Three-state flag: null means unset. isDisableSPE reads null as false, and configure passes
	 * the current value as the fallback for the attribute.
	 */
	private Boolean disableSPE = null;

	/**
	 * Only validates a card and never adds an entry. The checks run in a fixed order (started,
	 * size limit, terminal filter, card filter), and the first failure throws, so the caller gets
	 * an exception rather than false.
	 */
	@Override
	public boolean accept(ICard card) throws AcceptException {
		if (!isStarted()) {
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.ErrorAcceptNotStarted", getLabel()); //$NON-NLS-1$
			// @formatter:on
			throw new AcceptException(message);
		}
		// A maximum of -1 means unlimited. With a maximum of 3 and 3 pooled entries, the size
		// check rejects the card.
		if (getMaxPoolSize() != -1 && getPoolSize() >= getMaxPoolSize()) {
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.ErrorAcceptMaxPoolSizeReached", //$NON-NLS-1$
					getLabel());
			// @formatter:on
			throw new AcceptException(message);
		}
		// A null filter accepts every terminal, and the same holds for the card filter below.
		if (getCardTerminalFilter() != null
				&& !getCardTerminalFilter().accept(card.getCardTerminal())) {
			// @formatter:off
			String message = Msg	.getString(
											"SmartcardSignerPool.ErrorAcceptCardTerminalFilterNoMatch", //$NON-NLS-1$
											getLabel(),
											getCardTerminalFilter());
			// @formatter:on
			throw new AcceptException(message);
		}
		if (getCardFilter() != null && !getCardFilter().accept(card)) {
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.ErrorAcceptCardFilterNoMatch", //$NON-NLS-1$
					getLabel(), getCardFilter());
			// @formatter:on
			throw new AcceptException(message);
		}
		return true;
	}

	/**
	 * Runs the same started and size checks as accept(ICard) but applies no filters. It then opens
	 * the application, which on success adds an entry to the pool.
	 */
	@Override
	public boolean accept(ICardConnection connection) throws AcceptException {
		if (!isStarted()) {
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.ErrorAcceptNotStarted", getLabel()); //$NON-NLS-1$
			// @formatter:on
			throw new AcceptException(message);
		}
		if (getMaxPoolSize() != -1 && getPoolSize() >= getMaxPoolSize()) {
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.ErrorAcceptMaxPoolSizeReached", //$NON-NLS-1$
					getLabel());
			// @formatter:on
			throw new AcceptException(message);
		}
		return openApplication(connection);
	}

	@Override
	protected void basicStart() {
		// The base start and both license checks run before the counter is raised. A
		// LicenseException from either check therefore leaves activePoolCount unchanged and the
		// pool unregistered.
		super.basicStart();
		checkLicenseActivePoolCount();
		checkLicenseActiveEntryCount();
		activePoolCount++;
		SmartcardPoolMonitor.get().registerPool(this);
	}

	@Override
	protected void basicStop() {
		// Undoes basicStart in reverse order: the count and monitor registration are dropped
		// before the base stop.
		activePoolCount--;
		SmartcardPoolMonitor.get().unregisterPool(this);
		super.basicStop();
	}

	@Override
	public void checkLicenseActiveEntryCount() {
		super.checkLicenseActiveEntryCount();
		int licensedActiveEntryCount = getLicensedActiveEntryCount();
		// Fails when a licensed limit exists and the configured maximum is unlimited or above it.
		// With a license of 5, a maximum of 8 or -1 throws, while a maximum of 5 passes.
		if (licensedActiveEntryCount != -1
				&& (-1 == getMaxActiveEntryCount() || licensedActiveEntryCount < getMaxActiveEntryCount())) {
			String title = Msg.getString("SmartcardSignerPool.report.title");
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.reportLimitActiveEntryCount",
							getMaxActiveEntryCount(),
							licensedActiveEntryCount);
			// The error is reported first and then thrown, so the caller still has to deal with
			// the LicenseException.
			reportError(title, message, null, 0);
			throw new LicenseException(message);
		}
	}

	/**
	 * Check the number of active pools against the licensed limit.
	 * 
	 */
	public void checkLicenseActivePoolCount() {
		int licensedActivePoolCount = getLicensedActivePoolCount();
		// The count is read before this pool is added to it. With a license of 2 and two pools
		// started, a third start sees 2 <= 2 and throws.
		if ((licensedActivePoolCount != -1)
				&& (licensedActivePoolCount <= getActivePoolCount())) {
			// @formatter:off
			String title = Msg.getString("SmartcardSignerPool.report.title");
			String message = Msg.getString(
					"SmartcardSignerPool.reportLimitActivePoolCount", //$NON-NLS-1$
									licensedActivePoolCount);
			// @formatter:on
			reportError(title, message, null, 0);
			throw new LicenseException(message);
		}
	}

	protected void checkRestrictions(PoolEntry<ISigner> entry) throws AcceptException {
		// The restriction count comes from the signer wrapped in the entry.
		int cardRestrictionCount = entry.getSecurityApplication().getRestrictionCount();
		// A card with a restriction count of exactly 1 is always rejected, even when usage is
		// unlimited.
		if (cardRestrictionCount == 1) {
			// we do not allow to pool single signature only cards.
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.failSingleSignatureCertificate", //$NON-NLS-1$
							getLabel());
			// @formatter:on
			throw new AcceptException(message);
		} else if (getMaxUsageCount() == -1) {
			// With unlimited usage, any other restriction count is accepted.
			return;
		} else if ((cardRestrictionCount > 0)
				&& (getMaxUsageCount() > cardRestrictionCount)) {
			// A restriction count of 10 with a maximum usage of 20 is rejected, while a maximum of
			// 10 passes. A count of 0 or less skips this check.
			String message = Msg
					.getString(
							"SmartcardSignerPool.failMaxUsageCountSurpassesCardRestriction", //$NON-NLS-1$
							getLabel(), getMaxUsageCount(),
							cardRestrictionCount);
			throw new AcceptException(message);
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// The base configuration runs first. The current flag value is handed in as the fallback
		// for a missing attribute.
		setDisableSPE(Converter.asThreeState(element.attributeValue("disableSPE", null), //$NON-NLS-1$
				getDisableSPE()));
		try {
			// An absent child element leaves the existing filter in place. Creation failures are
			// wrapped as ConfigurationException. The card filter is not read from configuration
			// here.
			IElement certificateFilterElement = element	.element("certificateFilter"); //$NON-NLS-1$
			if (certificateFilterElement != null) {
				setCertificateFilter(ElementTools.createObject(certificateFilterElement,
						IX509CertificateFilter.class, getContext(), Args.create()));
			}
			IElement cardTerminalFilterElement = element.element("cardTerminalFilter"); //$NON-NLS-1$
			if (cardTerminalFilterElement != null) {
				setCardTerminalFilter(ElementTools.createObject(cardTerminalFilterElement,
						ICardTerminalFilter.class, getContext(), Args.create()));
			}
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	/**
	 * Returns null for an empty value; otherwise the value is used as the pattern of a regex
	 * terminal filter.
	 */
	protected ICardTerminalFilter createCardTerminalFilter(String value)
			throws IOException {
		if (!StringTools.isEmpty(value)) {
			return RegexCardTerminalFilter.create(value);
		}
		return null;
	}

	/**
	 * Builds one pool entry from an opened card application in four steps: pick the certificate,
	 * create the signer, apply the pool limits and restrictions, then authenticate. Any step that
	 * fails throws an AcceptException, and no entry is returned.
	 */
	protected PoolEntry<ISigner> createSecurityApplication(ICardApplication cardApplication)
			throws AcceptException {
		// The cast relies on openApplication having requested getApplicationType() from the card
		// product. A failing cast surfaces there as a wrapped AcceptException.
		ISignApplication signApplication = (ISignApplication) cardApplication;
		ICardHolderCertificate certificate = searchCertificate(signApplication);
		if (certificate == null) {
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.ErrorAcceptDoesNotMatch", getLabel()); //$NON-NLS-1$
			// @formatter:on
			throw new AcceptException(message);
		}
		// The chosen certificate is set on the application before the signer is created from it.
		signApplication.setCardHolderCertificate(certificate);
		ISigner securityApplication;
		PoolEntry<ISigner> entry;
		try {
			IArgs args = Args.create();
			args.put("cardApplication", signApplication); //$NON-NLS-1$
			// The signer is created by the default dispatch smartcard device, with the card
			// application passed under the key "cardApplication".
			securityApplication = DeviceTools.getDefaultDevice(
								DispatchSmartcardDeviceProvider.class).createApplication(
								ISigner.class.getName(), args);
			PoolDevice device = DeviceTools.getDefaultDevice(PoolDeviceProvider.class);
			// The entry takes over the pool's uptime, usage and notification limits, which
			// checkRestrictions then compares against the card.
			entry = new PoolEntry<ISigner>(this, securityApplication);
			entry.setMaxUptime(getMaxUptime());
			entry.setMaxUsageCount(getMaxUsageCount());
			entry.setNotificationPercentage(getNotificationPercentage());
			checkRestrictions(entry);
		} catch (AcceptException e) {
			// An AcceptException from checkRestrictions passes through unchanged. Any other
			// failure is wrapped with its message and cause.
			throw e;
		} catch (Exception e) {
			throw new AcceptException(ExceptionTools.getMessage(e), e);
		}
		// MBean notifications bracket the logon: one before, then either finished or failed
		// afterwards. On failure the exception is rethrown, so the entry is discarded.
		mbeanSendNotification("device.authenticationRequired",
				"Poolgerät '" + entry.getLabel()
						+ "' braucht Authentisierung");
		try {
			logon(signApplication, securityApplication);
			mbeanSendNotification("device.authenticationFinished",
					"Poolgerät '" + entry.getLabel()
							+ "' Authentisierung erfolgreich");
		} catch (AcceptException e) {
			mbeanSendNotification("device.authenticationFailed",
					"Poolgerät '" + entry.getLabel()
							+ "' Authentisierung gescheitert ("
							+ e.getLocalizedMessage() + ")");
			throw e;
		}
		return entry;
	}

	@Override
	protected void entriesAdd(PoolEntry entry) {
		super.entriesAdd(entry);
	}

	/**
	 * The card application type that openApplication asks the card product to create.
	 */
	protected Class<ISignApplication> getApplicationType() {
		return ISignApplication.class;
	}

	/**
	 * Return the cardFilter.
	 * 
	 * @return The cardFilter.
	 */
	public ICardFilter getCardFilter() {
		return cardFilter;
	}

	/**
	 * Return the cardTerminalFilter.
	 * 
	 * @return The cardTerminalFilter.
	 */
	public ICardTerminalFilter getCardTerminalFilter() {
		return cardTerminalFilter;
	}

	/**
	 * Return the certificateFilter.
	 * 
	 * @return The certificateFilter.
	 */
	public IX509CertificateFilter getCertificateFilter() {
		return certificateFilter;
	}

	/**
	 * Get the tri-state value of the disable SPE flag (true, false, null).
	 * 
	 * @return The {@link Boolean} value of the flag
	 */
	public Boolean getDisableSPE() {
		return disableSPE;
	}

	protected String getTypeDescription() {
		// @formatter:off
		return Msg.getString(
				"SmartcardSignerPool.typeDescription"); //$NON-NLS-1$
		// @formatter:on
	}

	/**
	 * Is the Disable SPE flag set?
	 * 
	 * @return the current boolean value of the flag. In case of an undefined
	 *         state <code>false</code> will be returned.
	 */
	public boolean isDisableSPE() {
		return disableSPE == null ? false : disableSPE;
	}

	/**
	 * Builds a certificate description from the pool label, terminal name, certificate subject and
	 * certificate usage. That description is used in the PIN prompt and in every success or
	 * failure message.
	 */
	protected void logon(ISignApplication cardApplication, ISigner securityApplication)
			throws AcceptException {
		Log.debug("{} authenticate application {}", new Object[] { getLogLabel(),
				securityApplication });
		// authenticate the card
		ICardTerminal terminal = cardApplication.getCard().getCardTerminal();
		ICardHolderCertificate certificate = cardApplication.getCardHolderCertificate();
		String subjectLabel = CertificateTools.getSubjectLabel(certificate);
		String certificateInfo = Msg.getString(
				"SmartcardSignerPool.certificateLabel", //$NON-NLS-1$
				getLabel(), terminal.getName(), subjectLabel, certificate
						.getCertificateUsage().getLabel());
		String pinDescription = cardApplication.getAuthenticationPinInfo().getLabel();
		// The pool's password provider must be in place before authenticate() so that the PIN can
		// be supplied.
		securityApplication.setPasswordProvider(getPasswordProvider());
		try {
			securityApplication.setAuthenticationPrompt(Msg.getString(
					"SmartcardSignerPool.authenticationPrompt", //$NON-NLS-1$
					certificateInfo, pinDescription));
			securityApplication.authenticate();
			String message = Msg.getString(
					"SmartcardSignerPool.authenticationSuccess", //$NON-NLS-1$
					certificateInfo);
			Log.info(message);
		} catch (AuthenticationCanceled e) {
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.failAuthenticationCanceled", //$NON-NLS-1$
							certificateInfo, e.getLocalizedMessage());
			// @formatter:on
			throw new AcceptException(message);
		} catch (AuthenticationTimeout e) {
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.failAuthenticationTimeout", //$NON-NLS-1$
							certificateInfo, e.getLocalizedMessage());
			// @formatter:on
			throw new AcceptException(message);
		} catch (AuthenticationFailed e) {
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.failAuthenticationFailed", //$NON-NLS-1$
							certificateInfo, e.getLocalizedMessage());
			// @formatter:on
			throw new AcceptException(message);
		} catch (SecurityApplicationException e) {
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.failAuthenticationException", //$NON-NLS-1$
							certificateInfo, e.getLocalizedMessage());
			// @formatter:on
			throw new AcceptException(message);
		}
	}

	protected String mbeanGetDomain() {
		return "de.obvara.signlive"; //$NON-NLS-1$
	}

	protected String mbeanGetType() {
		return "signerpool"; //$NON-NLS-1$
	}

	/**
	 * Opens the card application, applies the SPE flags, builds and authenticates the entry, and
	 * adds it to the pool. It returns true only after the entry has been added.
	 */
	protected boolean openApplication(ICardConnection connection) throws AcceptException {
		Class cardApplicationType = getApplicationType();
		ICardHolderApplication applicationSign;
		PoolEntry<ISigner> securityApplication;
		try {
			Log.debug("{} open card application on {}", new Object[] { getLogLabel(),
					connection });
			// The card product detected on the connection decides how an application of the
			// requested type is created.
			applicationSign = (ICardHolderApplication) CardProductTools
					.getCardProduct(connection).createCardApplication(connection,
							cardApplicationType);
			Log.debug("{} opened card application on {}", new Object[] { getLogLabel(),
					connection });
			// Enforcing needs the environment to enforce and the pool not to disable; disabling
			// needs either one. With the environment enforcing and the pool flag true, the result
			// is enforce false and disable true.
			applicationSign.setEnforceSPE(SmartcardEnvironment.get().isEnforceSPE()
								&& !isDisableSPE());
			applicationSign.setDisableSPE(SmartcardEnvironment.get().isDisableSPE()
					|| isDisableSPE());
			securityApplication = createSecurityApplication(applicationSign);
			Log.debug("{} created pool application {} on {}", new Object[] { getLogLabel(),
					securityApplication, connection });
			// The entry is added only after logon has succeeded, so unauthenticated signers never
			// enter the pool.
			entriesAdd(securityApplication);
			return true;
		} catch (AcceptException e) {
			throw e;
		} catch (Exception e) {
			Log.debug("{} can't open application", new Object[] { getLogLabel() });
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.ErrorAcceptCantOpenApplication", //$NON-NLS-1$
					getLabel());
			// @formatter:on
			throw new AcceptException(message, e);
		}
	}

	/**
	 * Delegates to the shared monitor, which acts on this pool.
	 */
	public void refresh() {
		SmartcardPoolMonitor.get().refresh(this);
	}

	/**
	 * Disposes the entry's signer first and then asks the monitor to connect the same card again
	 * later. The cast assumes the entry holds a SmartcardSigner.
	 */
	protected void retry(PoolEntry entry) {
		SmartcardSigner securityApplication = (SmartcardSigner) entry.getSecurityApplication();
		securityApplication.dispose();
		ICard card = securityApplication.getCardApplication().getCard();
		SmartcardPoolMonitor.get().connectLater(card);
	}

	/**
	 * Search the certificate to be used for this pool.
	 * 
	 * @param cardApplication
	 *            the card application to search through
	 * @return The certificate to be used or null.
	 * @throws AcceptException
	 *             if the application holds no certificates or the selection
	 *             is not unique.
	 */
	protected ICardHolderCertificate searchCertificate(ICardApplication cardApplication)
			throws AcceptException {
		IX509CertificateFilter certificateFilter = getCertificateFilter();
		// An application that is not a card holder application is rejected with the
		// no-certificates message.
		if (!(cardApplication instanceof ICardHolderApplication)) {
			// @formatter:off
			String message = Msg.getString(
					"SmartcardSignerPool.ErrorAcceptNoCertificates", getLabel()); //$NON-NLS-1$
			// @formatter:on
			throw new AcceptException(message);
		}
		Collection<ICardHolderCertificate> cardHolderCertificates = ((ICardHolderApplication) cardApplication)
				.getSupportedCardHolderCertificates();
		// Without a certificate filter, the card must offer a single certificate; two or more are
		// rejected, and exactly one is returned.
		if (certificateFilter == null) {
			if (cardHolderCertificates.size() > 1) {
				// @formatter:off
				String message = Msg.getString(
						"SmartcardSignerPool.ErrorAcceptNoCertificateSelector", getLabel()); //$NON-NLS-1$
				// @formatter:on
				throw new AcceptException(message);
			}
			return cardHolderCertificates.iterator().next();
		}
		// With a filter, exactly one certificate must match, and a second match throws. With no
		// match the result is null, which createSecurityApplication rejects.
		ICardHolderCertificate result = null;
		for (ICardHolderCertificate chc : cardHolderCertificates) {
			if (certificateFilter.accept(chc)) {
				if (result != null) {
					// @formatter:off
					String message = Msg.getString(
							"SmartcardSignerPool.ErrorAcceptCertificateSelectorNotUnique", //$NON-NLS-1$
									getLabel(),getCertificateFilter());
					// @formatter:on
					throw new AcceptException(message);
				}
				result = chc;
			}
		}
		return result;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// The three-state flag is written as a string. Filters are then written by the filter
		// itself if it is element-serializable, otherwise by its factory if that factory is a
		// serialization handler. Otherwise the child element stays empty, and the card filter is
		// never written.
		element.setAttributeValue("disableSPE", BooleanTools.toStringThreeState(getDisableSPE())); //$NON-NLS-1$
		IX509CertificateFilter certificateFilter = getCertificateFilter();
		if (certificateFilter != null) {
			IElement certificateFilterElement = element.newElement("certificateFilter"); //$NON-NLS-1$
			if (certificateFilter instanceof IElementSerializable) {
				((IElementSerializable) certificateFilter)
						.serialize(certificateFilterElement);
			} else if (certificateFilter instanceof IFactorySupport) {
				IFactory factory = ((IFactorySupport) certificateFilter).getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(certificateFilter,
							certificateFilterElement);
				}
			}
		}
		ICardTerminalFilter cardTerminalFilter = getCardTerminalFilter();
		if (cardTerminalFilter != null) {
			IElement cardTerminalFilterElement = element.newElement("cardTerminalFilter"); //$NON-NLS-1$
			if (cardTerminalFilter instanceof IElementSerializable) {
				((IElementSerializable) cardTerminalFilter)
						.serialize(cardTerminalFilterElement);
			} else if (cardTerminalFilter instanceof IFactorySupport) {
				IFactory factory = ((IFactorySupport) cardTerminalFilter).getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(cardTerminalFilter,
							cardTerminalFilterElement);
				}
			}
		}
	}

	/**
	 * Set the cardFilter.
	 * 
	 * @param cardFilter
	 *            The cardFilter to set.
	 */
	public void setCardFilter(ICardFilter cardFilter) {
		this.cardFilter = cardFilter;
	}

	/**
	 * Set the cardTerminalFilter.
	 * 
	 * @param cardTerminalFilter
	 *            The cardTerminalFilter to set.
	 */
	public void setCardTerminalFilter(ICardTerminalFilter cardTerminalFilter) {
		this.cardTerminalFilter = cardTerminalFilter;
	}

	/**
	 * Set the certificateFilter.
	 * 
	 * @param certificateFilter
	 *            The certificateFilter to set.
	 */
	public void setCertificateFilter(IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	/**
	 * Set the Disable SPE flag
	 * 
	 * @param disableSPE
	 *            {@link Boolean} value
	 */
	public void setDisableSPE(Boolean disableSPE) {
		this.disableSPE = disableSPE;
	}

	@Override
	protected void setMbean(NotificationBroadcasterSupport standardMBean,
			ObjectName objectName) {
		super.setMbean(standardMBean, objectName);
	}
}

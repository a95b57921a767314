/*
 * Base class for smart card applications that sends commands to the card and authenticates by PIN.
 * Commands come as APDU builders from the card operating system, and each sent request has its
 * response checked by the card product. Authentication opens a card transaction, selects the
 * directory of the bound PIN, and verifies the PIN in one of three ways: a stored secret, secure
 * PIN entry on the card terminal, or a password dialog. The verified PIN and the current DF and EF
 * live in the connection state, so every application on the same connection sees them.
 * Initialization reads the "pins" and "directory" configuration and resets the security state once
 * per connection.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardApplicationInfo;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardOperatingSystem;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.cmd.ICmdInternalAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.InvalidRequestException;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.IMessageBundleSupport;
import de.obvara.tools.message.LiteralMessage;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Adapter implementation common for related card applications.
 * 
 */
public abstract class CardApplicationAdapter extends AbstractCardApplication {
	// /CLOVER:OFF
	private static final IMessageBundle Msg = PACKAGE.Messages;

	// /CLOVER:ON

	private static final Logger Log = LoggerFactory.getLogger(CardApplicationAdapter.class);

	/**
	 * Has no default value and is only set through setCardApplicationInfo, so getBindings needs
	 * that call to have happened first.
	 */
	private ICardApplicationInfo cardApplicationInfo;

	/**
	 * Filled by initializeApplicationPath from the "directory" configuration, or else from
	 * getDefaultApplicationPath, which is null here.
	 */
	private CardFileSelector applicationPath;

	/**
	 * Created on first use by getPinEntryApplication and then cached for the lifetime of this
	 * instance.
	 */
	private IPinEntryApplication pinEntryApplication;

	/**
	 * A boxed value so that null means "not set yet": getRestrictionCount then falls back to the
	 * default, and setRestrictionCount accepts only one assignment.
	 */
	private Integer restrictionCount;

	/**
	 * Comes from the configured "pin" entries or from the card's default PIN infos, so whether it
	 * holds a copy depends on which branch of initializePinInfos ran.
	 */
	private Collection<IPinInfo> supportedPinInfos;

	/**
	 * Copied from the card info in initialize; sendRequest ORs this flag into every request it
	 * sends.
	 */
	private boolean extendedApdu = false;

	protected CardApplicationAdapter() {
		super();
	}

	/**
	 * Opens the transaction before any check. If no PIN info is bound, or the bound PIN has no
	 * directory, the method does nothing more. On a failed verification the stored PIN is cleared,
	 * so the next call does not resend the same rejected secret but falls through to secure entry
	 * or the dialog.
	 */
	@Override
	public void authenticate() throws CardApplicationException {
		basicBeginTransaction();
		if (getAuthenticationPath() != null && getAuthenticationPinInfo() != null) {
			basicAuthenticatePrepare();
			try {
				basicAuthenticate(getAuthenticationPath());
			} catch (CardAuthenticationFailedException e) {
				setAuthenticationPin(null);
				throw e;
			}
		}
	}

	/**
	 * Selecting the directory comes first because PIN references are resolved relative to the
	 * current DF. If the connection state already records this PIN as verified, nothing is sent.
	 * Otherwise the order is a stored PIN, then secure PIN entry if the terminal supports it, then
	 * an SpeRequiredException if secure entry is enforced, and only after that the dialog.
	 */
	protected void basicAuthenticate(CardFileSelector dir) throws CardApplicationException {
		getFileSystem().selectDf(dir, false);
		if (isVerified(getAuthenticationPinInfo())) {
			return;
		}
		if (!CryptoTools.isEmpty(getAuthenticationPin())) {
			cmdVerify(getAuthenticationPinInfo(), getAuthenticationPin());
		} else {
			if (isSupportedSPE()) {
				basicAuthenticateSpe();
			} else if (isEnforceSPE()) {
				throw new SpeRequiredException();
			} else {
				basicAuthenticateGui();
			}
		}
	}

	/**
	 * The prompt is built with securePinEntry false because the user types the PIN into the host
	 * dialog. queryPin throws a cancel exception on empty input, so cmdVerify only ever gets a
	 * non-empty secret.
	 */
	protected void basicAuthenticateGui() throws CardApplicationException {
		IMessage title = Msg.getMessage("CardApplicationAdapter.VerifyRequest.title");
		IMessage prompt = getAuthenticationPromptExpanded(false);
		Secret pin = queryPin(title, prompt);
		cmdVerify(getAuthenticationPinInfo(), pin);
	}

	/**
	 * Empty hook that authenticate calls after the transaction is open and before the directory is
	 * selected.
	 */
	protected void basicAuthenticatePrepare() throws CardApplicationException {
	}

	protected void basicAuthenticateSpe() throws CardApplicationException {
		IMessage prompt = getAuthenticationPromptExpanded(true);
		cmdVerifySpe(getAuthenticationPinInfo(), prompt);
	}

	/**
	 * A transaction is begun only if none is active, so repeated calls within an open transaction
	 * cost nothing. The wait is capped at 5000 ms. A timeout, an interruption or any other failure
	 * is wrapped into a CardApplicationException.
	 */
	@SuppressWarnings("unused")
	protected void basicBeginTransaction() throws CardApplicationException {
		if (!getCardConnection().isTransactionActive()) {
			try {
				Future f = getCardConnection().beginTransaction(null);
				f.get(5000, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				throw CardApplicationException.create(e);
			}
		}
	}

	@Override
	protected void basicReset() throws CardApplicationException {
		basicResetSecurityState();
	}

	/**
	 * Cards without a root are left as they are. A lost or reset card is rethrown so that callers
	 * notice it. Any other failure is ignored and the method returns normally.
	 */
	protected void basicResetFileSystem() throws CardApplicationException {
		if (!getCardProduct().hasRoot()) {
			// no root for card, cannot reset file system
			return;
		}
		try {
			getFileSystem().selectRoot(false);
		} catch (CardApplicationCardUnavailable e) {
			throw e;
		} catch (CardApplicationCardReset e) {
			throw e;
		} catch (Exception e) {
			// not able to reset filesystem, assume connection to card not active
			// or reset already in progress
		}
	}

	/**
	 * Final, so subclasses extend the reset only through the hooks. Cached state is cleared first:
	 * the verified PIN, the transmitter and the use count. Then come the card-specific hook and
	 * the root selection, which may talk to the card.
	 */
	protected final void basicResetSecurityState() throws CardApplicationException {
		setVerifiedPinInfo(null);
		setCardTransmitter(null);
		basicResetUseCount();
		basicResetSecurityStateCard();
		basicResetFileSystem();
	}

	/**
	 * Empty hook for card-specific security state, called from basicResetSecurityState.
	 */
	protected void basicResetSecurityStateCard() {
	}

	/**
	 * Empty hook for use counters, called from basicResetSecurityState.
	 */
	protected void basicResetUseCount() {
	}

	protected ResponseAPDU cmd(int cla, int ins, int p1, int p2, byte[] data, int le)
			throws CardApplicationException {
		return cmd(null, cla, ins, p1, p2, data, le);
	}

	/**
	 * Builds a request with the extended flag false and sends it without a command object, so
	 * sendRequest can still switch it to extended when the application uses extended APDUs.
	 */
	protected ResponseAPDU cmd(String label, int cla, int ins, int p1, int p2, byte[] data,
			int le) throws CardApplicationException {
		RequestAPDU req = new RequestAPDU(cla, ins, p1, p2, data, le, false);
		return sendRequest(null, req);
	}

	/**
	 * The APDU layout for the data and key size is left to the card operating system's command,
	 * and the response is checked by sendRequest.
	 */
	protected ResponseAPDU cmdInternalAuthenticate(byte[] data, int keySize)
			throws CardApplicationException {
		ICmdInternalAuthenticate cmd = getCommand(ICmdInternalAuthenticate.class);
		RequestAPDU req = cmd.create(data, keySize);
		return sendRequest(cmd, req);
	}

	/**
	 * Builds a restore for the given security environment id through the operating system's MSE
	 * command.
	 */
	protected ResponseAPDU cmdMseRestore(int securityEnvId) throws CardApplicationException {
		ICmdManageSecurityEnvironment mse = getCommand(ICmdManageSecurityEnvironment.class);
		RequestAPDU req = mse.createRestore(securityEnvId);
		return sendRequest(mse, req);
	}

	/**
	 * Sends a verify without a PIN block straight through transmit. Its response is therefore not
	 * checked by the card product and the verified PIN is not recorded, so the caller has to read
	 * the status itself.
	 */
	protected ResponseAPDU cmdVerify(IPinInfo pinRef) throws CardApplicationException {
		ICmdVerify cmdVerify = getCommand(ICmdVerify.class);
		RequestAPDU req = cmdVerify.create(pinRef.getReference());
		return transmit(req);
	}

	/**
	 * The codec turns the PIN characters into the card's PIN block, and a codec error becomes a
	 * CardApplicationException. The PIN is marked verified only after sendRequest returns, so if
	 * the response check throws, the connection state stays unchanged.
	 */
	protected ResponseAPDU cmdVerify(IPinInfo pinRef, Secret secret)
			throws CardApplicationException {
		IPinCodec pinCodec = pinRef.getPinCodec();
		byte[] pinBlock;
		try {
			pinBlock = pinCodec.encode(secret.getChars());
		} catch (GeneralSecurityException e) {
			throw new CardApplicationException(e);
		}
		ICmdVerify cmdVerify = getCommand(ICmdVerify.class);
		RequestAPDU req = cmdVerify.create(pinRef.getReference(), pinBlock);
		ResponseAPDU resp = sendRequest(cmdVerify, req);
		setVerifiedPinInfo(pinRef);
		return resp;
	}

	/**
	 * The command carries the codec's template instead of a PIN. The terminal's PIN entry
	 * application sends it and collects the PIN on the reader, showing msg. The response is
	 * checked before the PIN is marked verified.
	 */
	protected ResponseAPDU cmdVerifySpe(IPinInfo pinInfo, IMessage msg)
			throws CardApplicationException {
		IPinCodec pinCodec = pinInfo.getPinCodec();
		ICmdVerify cmdVerify = getCommand(ICmdVerify.class);
		RequestAPDU apdu = cmdVerify.create(pinInfo.getReference(), pinCodec.getTemplate());
		ResponseAPDU response = getPinEntryApplication().sendVerifyRequest(apdu,
				pinInfo.getPinCodec(), msg);
		getCardProduct().checkResponse(apdu, response);
		setVerifiedPinInfo(pinInfo);
		return response;
	}

	/**
	 * Creates one certificate per binding and drops a binding when creation returns null or the
	 * card product rejects the certificate. The result can therefore be shorter than the input, or
	 * empty.
	 */
	protected Collection<ICardHolderCertificate> createCardHolderCertificates(
			Collection<CardApplicationBinding> bindings) {
		List<ICardHolderCertificate> certs = new ArrayList<ICardHolderCertificate>(
				bindings.size());
		for (CardApplicationBinding binding : bindings) {
			CardHolderCertificate cert = CardHolderCertificate.create(getCardProduct(),
					getCardConnection(), binding.getCardHolderCertificateInfo());
			if (cert != null && getCardProduct().acceptCardHolderCertificate(cert)) {
				certs.add(cert);
			}
		}
		return certs;
	}

	public CardFileSelector getApplicationPath() {
		return applicationPath;
	}

	/**
	 * If a directory has been bound for authentication, return its path.
	 * 
	 * @return CardFilePath or null
	 */
	protected CardFileSelector getAuthenticationPath() {
		// Without a bound PIN info there is no directory to select, and authenticate skips
		// verification entirely.
		if (getAuthenticationPinInfo() == null) {
			return null;
		}
		return getAuthenticationPinInfo().getDirectory();
	}

	/**
	 * If known check local config for bound PinInfo.
	 */
	protected abstract IPinInfo getAuthenticationPinInfo();

	/**
	 * Returns the default prompt from CardApplicationTools unless a template is configured. A
	 * template is evaluated in UNTRUSTED mode against arguments under "prompt.", namely default,
	 * cardreader, pin, subject, usage and restriction. The resulting text is wrapped as a literal
	 * message with this application, the PIN info and the certificate as arguments.
	 */
	protected IMessage getAuthenticationPrompt(String messageKey, String template, ICard card,
			IPinInfo pinInfo, IX509PublicKeyCertificate certificate, boolean securePinEntry) {
		IMessage defaultPrompt = CardApplicationTools.getAuthenticationPrompt(card, pinInfo,
				certificate, securePinEntry);
		if (StringTools.isEmpty(template)) {
			return defaultPrompt;
		}
		IArgs args = Args.create();
		String cardReaderLabel = card.getCardTerminal().getName();
		String pinLabel = pinInfo.getLabel();
		String subjectLabel = CertificateTools.getSubjectLabel(certificate);
		String usageLabel = CertificateTools.getUsageLabel(certificate);
		String restrictionLabel = CertificateTools.getRestrictionLabel(certificate);
		ArgTools.putPath(args, "prompt.default", defaultPrompt);
		ArgTools.putPath(args, "prompt.cardreader", cardReaderLabel);
		ArgTools.putPath(args, "prompt.pin", pinLabel);
		ArgTools.putPath(args, "prompt.subject", subjectLabel);
		ArgTools.putPath(args, "prompt.usage", usageLabel);
		ArgTools.putPath(args, "prompt.restriction", restrictionLabel);
		String text = TemplateEvaluator.evaluateString(Mode.UNTRUSTED, template, args);
		return LiteralMessage.create(messageKey, text, new Object[] { this, pinInfo, certificate });
	}

	@Override
	public IMessage getAuthenticationPromptExpanded() {
		return getAuthenticationPromptExpanded(isSupportedSPE());
	}

	/**
	 * The message code is the subclass prefix followed by ".activity.enterPin"; for example,
	 * prefix "app" gives "app.activity.enterPin". No certificate is passed, so only the card and
	 * PIN labels feed the template.
	 */
	protected IMessage getAuthenticationPromptExpanded(boolean securePinEntry) {
		String code = getMsgPromptCodeAuthentication();
		return getAuthenticationPrompt(code, getAuthenticationPrompt(), getCard(),
				getAuthenticationPinInfo(), null, securePinEntry);
	}

	protected List<CardApplicationBinding> getBindings() {
		return getCardApplicationInfo().getBindings();
	}

	public ICardApplicationInfo getCardApplicationInfo() {
		return cardApplicationInfo;
	}

	protected abstract Class<? extends ICardApplication> getCardApplicationType();

	protected ICardOperatingSystem getCardOperatingSystem() {
		return getCardProduct().getCardOperatingSystem();
	}

	protected ICardTerminalProduct getCardTerminalProduct() {
		return CardTerminalTools.getCardTerminalProduct(getCardConnection());
	}

	/**
	 * Each command implementation is looked up in the card product's operating system, so the APDU
	 * encoding depends on the card.
	 */
	protected <T extends ICommand> T getCommand(Class<T> command) {
		return getCardOperatingSystem().getCommand(command);
	}

	protected CardFileSelector getCurrentDf() {
		return getConnectionState().getCurrentDf();
	}

	protected CardFileInfo getCurrentDfFileInfo() {
		return getConnectionState().getCurrentDfFileInfo();
	}

	protected CardFileSelector getCurrentEf() {
		return getConnectionState().getCurrentEf();
	}

	protected CardFileInfo getCurrentEfFileInfo() {
		return getConnectionState().getCurrentEfFileInfo();
	}

	protected CardFileSelector getDefaultApplicationPath() {
		return null;
	}

	protected Collection<IPinInfo> getDefaultPinInfos() {
		return getCardInfo().getPinInfos();
	}

	protected int getDefaultRestrictionCount() {
		return -1;
	}

	/**
	 * Asks the card product for the file system application on each call instead of caching one.
	 */
	protected IFileSystemApplication getFileSystem() throws CardApplicationException {
		return getCardProduct().createCardApplication(getCardConnection(),
				IFileSystemApplication.class);
	}

	/**
	 * A message from the card product's bundle takes precedence, but only if the product supports
	 * bundles and the message has a pattern. Otherwise the key is resolved in this class's bundle.
	 */
	protected IMessage getMessage(String key, Object... args) {
		if (getCardProduct() instanceof IMessageBundleSupport) {
			IMessage message = ((IMessageBundleSupport) getCardProduct()).getMessageBundle()
					.getMessage(key, args);
			if (message.getPattern() != null) {
				return message;
			}
		}
		return getMessageBundle().getMessage(key, args);
	}

	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	protected String getMsgPromptCodeAuthentication() {
		return getMsgPromptCodePrefix() + ".activity.enterPin";
	}

	protected abstract String getMsgPromptCodePrefix();

	/**
	 * The terminal product for this connection creates the application once. A failure propagates
	 * and nothing is cached, so a later call tries again.
	 */
	protected IPinEntryApplication getPinEntryApplication() throws CardApplicationException {
		if (pinEntryApplication == null) {
			ICardTerminalProduct cardTerminalProduct = CardTerminalTools
					.getCardTerminalProduct(getCardConnection());
			pinEntryApplication = cardTerminalProduct.createCardApplication(
					getCardConnection(), IPinEntryApplication.class);
		}
		return pinEntryApplication;
	}

	/**
	 * Returns whatever the card info holds under "PIN.CAN", which may be null.
	 */
	protected IPinInfo getPinInfoCAN() {
		return getCardProduct().getCardInfo().lookupPinInfo("PIN.CAN");
	}

	/**
	 * For example, if setRestrictionCount was never called, this returns
	 * getDefaultRestrictionCount(), which is -1 unless a subclass overrides it.
	 */
	public int getRestrictionCount() {
		if (restrictionCount == null) {
			return getDefaultRestrictionCount();
		}
		return restrictionCount;
	}

	public Collection<IPinInfo> getSupportedPinInfos() {
		return supportedPinInfos;
	}

	protected IPinInfo getVerifiedPinInfo() {
		return getConnectionState().getVerifiedPinInfo();
	}

	/**
	 * body of initializer.
	 * 
	 * This method is called once per application instance.
	 * 
	 * @throws CardApplicationException
	 */
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// The PIN infos and the application path are resolved before reset, so a configuration
		// error throws before the connection state is touched.
		setExtendedApdu(getCardInfo().supportsExtendedApdu());
		initializePinInfos();
		initializeApplicationPath();
		// The initialized flag lives in the shared connection state, so only the first application
		// created on a connection resets it. Later instances keep the verified PIN and the current
		// files.
		if (!getConnectionState().isInitialized()) {
			getConnectionState().setInitialized(true);
			reset();
		}
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace(this + " created");
		}
	}

	protected void initializeApplicationPath() throws CardApplicationException {
		// A configured name must resolve through the card info, or initialization fails. An absent
		// or empty name falls back to the default path.
		String applicationPathName = ElementTools.getString(getConfiguration(), "directory", null);
		if (!StringTools.isEmpty(applicationPathName)) {
			CardFileSelector selector = getCardInfo().lookupFileSelector(applicationPathName);
			if (selector == null) {
				throw new CardApplicationException("card file " + applicationPathName + " not found");
			}
			setApplicationPath(selector);
		} else {
			setApplicationPath(getDefaultApplicationPath());
		}
	}

	/**
	 * Each "pin" element names a PIN by its text or, if the text is empty, by its "ref" attribute.
	 * Any unknown id aborts initialization. An empty "pins" element yields an empty list, not the
	 * defaults, which are used only when "pins" is absent.
	 */
	protected void initializePinInfos() throws CardApplicationException {
		IElement elPins = ElementTools.getElement(getConfiguration(), "pins");
		if (elPins != null) {
			supportedPinInfos = new ArrayList<>();
			Iterator<IElement> itItems = elPins.elementIterator("pin");
			while (itItems.hasNext()) {
				IElement elItem = itItems.next();
				String id = elItem.getText();
				if (StringTools.isEmpty(id)) {
					// alternatively use "ref" attribute
					id = elItem.attributeValue("ref", null);
				}
				IPinInfo info = getCardInfo().lookupPinInfo(id);
				if (info == null) {
					throw new CardApplicationException("pin " + id + " not found");
				} else {
					supportedPinInfos.add(info);
				}
			}
		} else {
			supportedPinInfos = getDefaultPinInfos();
		}
	}

	public boolean isExtendedApdu() {
		return extendedApdu;
	}

	@Override
	public boolean isSupportedSPE() {
		try {
			// Secure entry counts as supported only if the terminal can verify with this PIN's
			// codec and it is not disabled. If the pin entry application cannot be obtained, the
			// answer is false, which sends authentication to the dialog path.
			return getPinEntryApplication().supportsPinVerify(getAuthenticationPinInfo().getPinCodec()) && !isDisableSPE();
		} catch (CardApplicationException e) {
			return false;
		}
	}

	/**
	 * Compares by equals with the PIN recorded in the connection state; a null pinInfo is never
	 * verified.
	 */
	protected boolean isVerified(IPinInfo pinInfo) {
		if (pinInfo == null) {
			return false;
		}
		return pinInfo.equals(getVerifiedPinInfo());
	}

	/**
	 * Uses this application's password provider or else the global one, and fails if neither
	 * exists. Title and prompt reach the provider only when it is a prompter. Empty input counts
	 * as a cancel. The message is cleared in every case so that a stale prompt does not stay on a
	 * shared prompter.
	 */
	protected Secret queryPin(IMessage title, IMessage prompt) throws CardAuthenticationException {
		IPasswordProvider passwordProvider = getPasswordProvider();
		if (passwordProvider == null) {
			passwordProvider = PasswordProvider.get();
		}
		if (passwordProvider == null) {
			String msg = Msg.getString("CardApplicationAdapter.Error.AuthenticationNoDialog");
			throw new CardAuthenticationFailedException(msg);
		}
		if (passwordProvider instanceof IPrompter) {
			((IPrompter) passwordProvider).setTitle(title);
			((IPrompter) passwordProvider).setMessage(prompt);
		}
		try {
			Secret pin = passwordProvider.getPassword();
			if (CryptoTools.isEmpty(pin)) {
				throw new CardAuthenticationCanceledException();
			}
			return pin;
		} finally {
			if (passwordProvider instanceof IPrompter) {
				((IPrompter) passwordProvider).setMessage(null);
			}
		}
	}

	/**
	 * Same lookup and cancel rules as the other queryPin, but title, prompt and the password id
	 * travel in request options. The provider's own message is still cleared afterwards if it is a
	 * prompter.
	 */
	protected Secret queryPin(String id, IMessage title, IMessage prompt)
			throws CardAuthenticationException {
		IPasswordProvider passwordProvider = getPasswordProvider();
		if (passwordProvider == null) {
			passwordProvider = PasswordProvider.get();
		}
		if (passwordProvider == null) {
			String msg = Msg.getString("CardApplicationAdapter.Error.AuthenticationNoDialog");
			throw new CardAuthenticationFailedException(msg);
		}
		try {
			IPasswordProvider.PasswordRequestOptions options = new IPasswordProvider.PasswordRequestOptions();
			options.setTitle(title);
			options.setMessage(prompt);
			options.setPasswordId(id);
			Secret pin = passwordProvider.getPassword(options);
			if (CryptoTools.isEmpty(pin)) {
				throw new CardAuthenticationCanceledException();
			}
			return pin;
		} finally {
			if (passwordProvider instanceof IPrompter) {
				((IPrompter) passwordProvider).setMessage(null);
			}
		}
	}

	/**
	 * A request keeps its extended flag if already set and also becomes extended when the
	 * application uses extended APDUs. Every response goes through the card product's check.
	 */
	protected ResponseAPDU sendRequest(ICommand command, RequestAPDU request)
			throws CardApplicationException {
		request.setExtendedApdu(request.isExtendedApdu() || isExtendedApdu());
		ResponseAPDU response = transmit(request);
		getCardProduct().checkResponse(request, response);
		return response;
	}

	public void setApplicationPath(CardFileSelector applicationPath) {
		this.applicationPath = applicationPath;
	}

	public void setCardApplicationInfo(ICardApplicationInfo cardApplicationInfo) {
		this.cardApplicationInfo = cardApplicationInfo;
	}

	protected void setCurrentDf(CardFileSelector currentPath, CardFileInfo info) {
		getConnectionState().setCurrentDf(currentPath, info);
	}

	protected void setCurrentEf(CardFileSelector currentPath, CardFileInfo info) {
		getConnectionState().setCurrentEf(currentPath, info);
	}

	public void setExtendedApdu(boolean extendedApdu) {
		this.extendedApdu = extendedApdu;
	}

	/**
	 * Throws on a second call, even when the value is the same, because the field is no longer
	 * null.
	 */
	public void setRestrictionCount(int restrictionCount) {
		if (this.restrictionCount != null) {
			throw new InvalidRequestException("already set");
		}
		this.restrictionCount = restrictionCount;
	}

	protected void setVerifiedPinInfo(IPinInfo pinInfo) {
		getConnectionState().setVerifiedPinInfo(pinInfo);
	}

	@Override
	public String toString() {
		return getClass().getName() + " @ " + StringTools.safeString(getCardConnection());
	}

	/**
	 * The transmitter comes from the superclass. Any exception it throws is converted through
	 * CardApplicationException.create.
	 */
	protected ResponseAPDU transmit(RequestAPDU req) throws CardApplicationException {
		try {
			return getCardTransmitter().transmit(req);
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}
}

/*
 * A card product whose behaviour comes from a parsed card-info configuration held by its factory;
 * identity getters and the operating system are all forwarded to a CiCardProductFactory, so
 * setFactory must be called before use. The factory creates the product and then calls initialize.
 * initialize builds a CiCardInfo from the factory's card-info element, defaults extended APDU
 * support to false, and gives each application info that has no bindings one binding per matching
 * cardholder certificate. During identification the factory asks acceptFile and acceptProperty to
 * test card files and the ATR against patterns. Later, createCardApplication looks up the
 * application info for the requested type and lets it build the application.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationCardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.security.smartcard.model.app.CardAuthenticationException;
import de.obvara.security.smartcard.module.common.CardModule;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * A card product that is configured according to the card info structures.
 */
public class CiCardProduct extends CommonCardProduct {

	private static final Logger Log = LoggerFactory.getLogger(CiCardProduct.class);

	public CiCardProduct() {
		super();
	}

	/**
	 * Accepts every card. The factory calls this only after its own identification script has
	 * passed, so a subclass returning false here still rejects the card.
	 */
	public boolean accept(ICardProductFactory factory, ICardConnection connection) throws CardApplicationException {
		return true;
	}

	/**
	 * Called by the factory after both acceptance checks have passed, just before the product is
	 * returned to the caller.
	 */
	public void accepted(ICardProductFactory cardInfo, ICardConnection connection) throws CardApplicationException {
		// default do nothing
	}

	/**
	 * Evaluates a "file" identification statement. "present" and "absent" only try to select the
	 * file named by id. "contains" reads the file and matches the regex in "value" against its hex
	 * string. A missing or unknown condition yields false.
	 */
	public boolean acceptFile(CiCardProductFactory ciCardProductFactory, ICardConnection connection,
			IElement elStatement) throws CardApplicationException {
		// The file system application is obtained like any other application, so the card info
		// must declare one; otherwise CardApplicationNotSupported is thrown to the factory.
		IFileSystemApplication fs = createCardApplication(connection, IFileSystemApplication.class);
		String id = elStatement.attributeValue("id", null);
		String condition = elStatement.attributeValue("condition", null);
		if ("present".equals(condition)) {
			return fileIsPresent(fs, id);
		}
		if ("absent".equals(condition)) {
			return !fileIsPresent(fs, id);
		}
		if ("contains".equals(condition)) {
			String value = elStatement.attributeValue("value", null);
			CardFileInfo info = fileGetCardFileInfo(fs, id);
			// A file that cannot be resolved or selected has no content, and neither has a
			// directory, so the statement fails without reading.
			if (info == null || info.isDirectory()) {
				return false;
			}
			byte[] bytes;
			if (info.isTransparent()) {
				bytes = fs.readBinaryCached(info.getCardFile());
			} else {
				// For record-oriented files the record number comes from the "index" attribute, or
				// -1 when it is absent.
				int index = ElementTools.getInt(elStatement, "index", -1);
				bytes = fs.readRecordCached(info.getCardFile(), index);
			}
			String hexBytes = HexTools.bytesToHexString(bytes);
			// Pattern.matches must match the entire hex string, so a test on leading bytes needs a
			// trailing ".*" in the configured value.
			return Pattern.matches(value, hexBytes);
		}
		return false;
	}

	public boolean acceptProperty(ICardProductFactory factory, ICardConnection connection, String key, String value)
			throws CardApplicationException {
		// Only the key "atr" is understood: the printed ATR must match the regex completely. Any
		// other key rejects the statement.
		if ("atr".equals(key)) {
			String atrString = connection.getCard().getAtr().print();
			return Pattern.matches(value, atrString);
		}
		return false;
	}

	@Override
	public void checkResponse(RequestAPDU req, ResponseAPDU resp) throws CardApplicationException {
		// Status word evaluation is left to the operating system object configured in the
		// card-info resource.
		getCardOperatingSystem().checkResponse(req, resp);
	}

	@Override
	public <T extends ICardApplication> T createCardApplication(ICardConnection connection, Class<T> type)
			throws CardApplicationException {
		// Application infos are registered by the interface type they serve; no entry means the
		// card does not offer that application.
		CardApplicationInfo info = (CardApplicationInfo) getCardInfo().lookupCardApplicationInfo(type);
		if (info == null) {
			throw new CardApplicationNotSupported(type);
		}
		// Hook that runs before every creation, so subclasses can adapt the info to the current
		// card state.
		updateCardApplicationInfo(connection, info);

		try {
			// The unchecked cast relies on the info building an instance of the type it was
			// registered for.
			return (T) info.createCardApplication(connection, this);
		} catch (CardAuthenticationException e) {
			throw e;
		} catch (CardApplicationCardUnavailable e) {
			throw e;
		} catch (CardApplicationCardReset e) {
			throw e;
		} catch (CardApplicationException e) {
			if (Log.isEnabledForLevel(Level.TRACE)) {
				Log.trace("Factory '" + info.getClass().getName() + "': " + e.getLocalizedMessage(), e);
			}
			throw e;
		}
	}

	protected CiCardInfo createCardInfo() throws ObjectCreationException {
		// The label is the product id, which comes from the factory.
		CiCardInfo cardInfo = new CiCardInfo();
		cardInfo.setLabel(getId());
		return cardInfo;
	}

	protected CardApplicationBinding createDefaultBinding(ICardHolderCertificateInfo certInfo) {
		// A default binding ties exactly one cardholder certificate to an application.
		CardApplicationBinding binding = new CardApplicationBinding();
		binding.setCardHolderCertificateInfo(certInfo);
		return binding;
	}

	/**
	 * Resolves id through the configured file system description and selects it on the card as DF
	 * or EF. An unknown id gives null. Any exception, including a failed selection, is swallowed
	 * and also gives null, so callers treat errors as an absent file.
	 */
	protected CardFileInfo fileGetCardFileInfo(IFileSystemApplication fileSystem, String id)
			throws CardApplicationException {
		CardFileInfo info = null;
		try {
			ICardFile cardFile = getCardInfo().getFileSystem().lookupFile(id);
			if (cardFile != null) {
				CardFileSelector selector = cardFile.asSelector();
				if (cardFile.isDirectory()) {
					info = fileSystem.selectDf(selector, true);
				} else {
					info = fileSystem.selectEf(selector, true);
				}
			}
		} catch (Exception e) {
			// if we encounter an error ... no file
		}
		return info;
	}

	protected boolean fileIsPresent(IFileSystemApplication fileSystem, String id) throws CardApplicationException {
		return fileGetCardFileInfo(fileSystem, id) != null;
	}

	@Override
	public CiCardInfo getCardInfo() {
		// The cast holds because initialize stores the result of createCardInfo, whose return type
		// is CiCardInfo.
		return (CiCardInfo) super.getCardInfo();
	}

	@Override
	public ICardOperatingSystem getCardOperatingSystem() {
		return getFactory().getCardOperatingSystem();
	}

	@Override
	public CiCardProductFactory getFactory() {
		return (CiCardProductFactory) super.getFactory();
	}

	/**
	 * These getters forward to the factory, so every product created by one factory shares its id,
	 * issuer, name, module and message bundle.
	 */
	@Override
	public String getId() {
		return getFactory().getId();
	}

	@Override
	public String getIssuer() {
		return getFactory().getIssuer();
	}

	@Override
	public IMessageBundle getMessageBundle() {
		return getFactory().getMessageBundle();
	}

	@Override
	public CardModule getModule() {
		return getFactory().getModule();
	}

	@Override
	public String getName() {
		return getFactory().getName();
	}

	/**
	 * Create and initialize the card info of this product.
	 * 
	 * A card connection is passed in the case that initialization requires some added information from the card.
	 * 
	 * @param connection
	 * @throws ObjectCreationException
	 */
	public final void initialize(ICardConnection connection) throws ObjectCreationException {
		CiCardInfo cardInfo = createCardInfo();
		// The info is stored before it is filled, so getCardInfo already returns it while
		// configuration runs; on a ConfigurationException it stays set but incomplete.
		setCardInfo(cardInfo);
		try {
			cardInfo.setMessageBundle(getFactory().getMessageBundle());
			initializeCardInfo(connection, cardInfo);
			// A card-info resource that says nothing about extended APDUs is treated as not
			// supporting them.
			if (cardInfo.getSupportsExtendedApdu() == null) {
				cardInfo.setSupportsExtendedApdu(Boolean.FALSE);
			}
			// Default bindings are computed only after configuration, because they depend on the
			// PKCS#15 structure and certificate list read by it.
			for (ICardApplicationInfo appInfo : cardInfo.getCardApplicationInfos()) {
				initializeCardInfoApplicationInfo(cardInfo, appInfo);
			}
		} catch (ConfigurationException e) {
			// The factory's create catches this like any other exception and returns null for the
			// card.
			throw new ObjectCreationException(e);
		}
	}

	protected void initializeCardInfo(ICardConnection connection, CiCardInfo cardInfo) throws ConfigurationException {
		// The builder copies everything below the factory's root card-info element into the card
		// info.
		new CiCardInfoConfigurationBuilder(getFactory().getCardInfoElement()).process(cardInfo);
	}

	protected void initializeCardInfoApplicationInfo(CiCardInfo cardInfo, ICardApplicationInfo appInfo) {
		// Explicitly configured bindings win; defaults are added only when an application has
		// none.
		if (appInfo.getBindings().isEmpty()) {
			initializeCardInfoApplicationInfoBindings(cardInfo, appInfo);
		}
	}

	protected void initializeCardInfoApplicationInfoBindings(CiCardInfo cardInfo, ICardApplicationInfo appInfo) {
		Class clazz = appInfo.getCardApplicationType();
		Collection<? extends ICardHolderCertificateInfo> certInfos;
		// Without a PKCS#15 structure, every application type is bound to the card info's own
		// certificate list.
		if (cardInfo.getPkcs15Structure() == null) {
			certInfos = cardInfo.getCardHolderCertificateInfos();
		} else if (ISignApplication.class == clazz) {
			// A plain signing application gets both groups, QES certificates first; one QES and
			// one signature certificate give two bindings in that order.
			ArrayList<Pkcs15CardHolderCertificateInfo> temp = new ArrayList<Pkcs15CardHolderCertificateInfo>(2);
			temp.addAll(cardInfo.getPkcs15Structure().getCardHolderCertificateInfosQes());
			temp.addAll(cardInfo.getPkcs15Structure().getCardHolderCertificateInfosSignature());
			certInfos = temp;
		} else if (IQSignApplication.class == clazz) {
			certInfos = cardInfo.getPkcs15Structure().getCardHolderCertificateInfosQes();
		} else if (IAdvSignApplication.class == clazz) {
			certInfos = cardInfo.getPkcs15Structure().getCardHolderCertificateInfosSignature();
		} else if (IAuthenticateApplication.class == clazz) {
			certInfos = cardInfo.getPkcs15Structure().getCardHolderCertificateInfosAuthentication();
		} else if (IDecryptApplication.class == clazz) {
			certInfos = cardInfo.getPkcs15Structure().getCardHolderCertificateInfosEncryption();
		} else {
			// Application types not listed above are bound to all PKCS#15 certificates.
			certInfos = cardInfo.getPkcs15Structure().getCardHolderCertificateInfos();
		}
		// One binding per certificate; an empty collection leaves the application without
		// bindings.
		for (ICardHolderCertificateInfo certInfo : certInfos) {
			appInfo.addBinding(createDefaultBinding(certInfo));
		}
	}

	protected void setBindings(CardApplicationInfo appInfo, List<CardApplicationBinding> bindings) {
		appInfo.setBindings(bindings);
	}

	@Override
	public String toString() {
		return "product " + getFactory().toString();
	}

	/**
	 * Update the application infos of the card that might be specific to a certain state or application on the card.
	 * 
	 * @param connection
	 * @param info
	 * @throws CardApplicationException
	 */
	protected void updateCardApplicationInfo(ICardConnection connection, CardApplicationInfo info)
			throws CardApplicationException {
		// default do nothing
	}

}

/*
 * Decides whether a connected card is the product described by one card-info resource and, if so,
 * builds that product. On first use, initialize parses the resource named by cardInfoFile and
 * reads the id, name, issuer, operating system, product element, script functions and
 * identification script. A missing or unreadable resource marks the factory failed, and create
 * then always returns null. create builds a trial CiCardProduct, evaluates the identification
 * script against ATR, files and properties, and then asks the product itself. Loading is guarded
 * by a lock and happens at most once, even after a failure.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ATR;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationCardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.module.common.CardFunction;
import de.obvara.security.smartcard.module.common.CardModule;
import de.obvara.security.smartcard.module.js.JSCodeExitHandler;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageBundleFactory;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.InputStream;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@BeanComponent(role = "ICardProductFactory")
public class CiCardProductFactory extends CommonCardProductFactory {

	private static final Logger Log = LoggerFactory.getLogger(CiCardProductFactory.class);

	/**
	 * Classpath resource path taken from the "cardInfoFile" configuration attribute; its parent
	 * directory also names the message bundle package.
	 */
	private String cardInfoFile;

	private IMessageBundle messageBundle;

	private ICardOperatingSystem cardOperatingSystem;

	private IElement cardInfoElement;

	private IElement cardProductElement;

	private String issuer;

	private String name;

	private final Object lock = new Object();

	private CardModule module;

	/**
	 * Both flags are set only under lock and never reset, so a failed load is not retried.
	 */
	private boolean initialized = false;

	private boolean failed = false;

	private CiIdentification identification;

	public CiCardProductFactory() {
		super();
	}

	protected boolean accept(ICardConnection connection, CiCardProduct product) throws CardApplicationException {
		// Acceptance depends only on the identification script; the product's own check follows
		// separately in create.
		if (!acceptIdentification(connection, product, getIdentification())) {
			Log.trace(getLogPrefix() + " accept identification failed");
			return false;
		}
		return true;
	}

	/**
	 * Compares each configured part of the ATR under its mask. TS and T0 count as unset when their
	 * value is -1, and the byte arrays when their value is null. Every part that is set must
	 * match.
	 */
	protected boolean acceptAtr(ICardConnection connection, CiCardProduct product, CiAtr ciAtr, ATR atr) {
		// check ts value
		if (ciAtr.getTsValue() != (-1)) {
			// Example: value 0x12 with mask 0xF0 accepts a TS of 0x1A, since both sides give 0x10
			// after masking.
			if ((atr.getTs() & ciAtr.getTsMask()) != (ciAtr.getTsValue() & ciAtr.getTsMask())) {
				Log.trace(getLogPrefix() + " accept atr ts failed");
				return false;
			}
		}
		// check t0 value
		if (ciAtr.getT0Value() != (-1)) {
			if ((atr.getT0() & ciAtr.getT0Mask()) != (ciAtr.getT0Value() & ciAtr.getT0Mask())) {
				Log.trace(getLogPrefix() + " accept atr t0 failed");
				return false;
			}
		}
		// check interface value
		if (ciAtr.getInterfaceValue() != null) {
			byte[] tempValue, tempRef, tempMask;
			tempValue = ciAtr.getInterfaceValue();
			tempRef = atr.getInterfaceBytes();
			tempMask = ciAtr.getInterfaceMask();
			// Without a mask, the card's own bytes act as the mask, so only bits set on the card
			// are compared. A value of 0x0F against a card byte of 0x03 passes, because 0x0F&0x03
			// equals 0x03&0x03.
			if (tempMask == null) {
				tempMask = tempRef;
			}
			// Lengths must agree exactly: the configured value and mask must list as many bytes as
			// the card sends, or the check fails.
			if (tempRef.length != tempValue.length || tempRef.length != tempMask.length) {
				Log.trace(getLogPrefix() + " accept atr interface failed");
				return false;
			}
			for (int i = 0; i < tempRef.length; i++) {
				if ((tempValue[i] & tempMask[i]) != (tempRef[i] & tempMask[i])) {
					Log.trace(getLogPrefix() + " accept atr interface failed");
					return false;
				}
			}
		}
		// check historical value
		if (ciAtr.getHistoricalValue() != null) {
			byte[] tempValue, tempRef, tempMask;
			tempValue = ciAtr.getHistoricalValue();
			tempRef = atr.getHistoricalBytes();
			tempMask = ciAtr.getHistoricalMask();
			if (tempMask == null) {
				tempMask = tempRef;
			}
			if (tempRef.length != tempValue.length || tempRef.length != tempMask.length) {
				Log.trace(getLogPrefix() + " accept atr historical failed");
				return false;
			}
			for (int i = 0; i < tempRef.length; i++) {
				if ((tempValue[i] & tempMask[i]) != (tempRef[i] & tempMask[i])) {
					Log.trace(getLogPrefix() + " accept atr historical failed");
					return false;
				}
			}
		}
		return true;
	}

	protected boolean acceptIdentification(ICardConnection connection, CiCardProduct product,
			CiIdentification ciIdentification) throws CardApplicationException {
		// A missing identification element or script accepts every card.
		if (ciIdentification == null) {
			return true;
		}
		if (ciIdentification.getScript() == null) {
			return true;
		}
		IElement elScript = ciIdentification.getScript();
		// default logic is "or"
		return acceptIdentificationOr(connection, product, elScript);
	}

	protected boolean acceptIdentificationAnd(ICardConnection connection, CiCardProduct product, IElement elScript)
			throws CardApplicationException {
		// Stops at the first false statement; an empty "and" is true.
		for (Iterator<IElement> itStatement = elScript.elementIterator(); itStatement.hasNext();) {
			IElement elStatement = itStatement.next();
			if (!acceptIdentificationStatement(connection, product, elStatement)) {
				return false;
			}
		}
		return true;
	}

	protected boolean acceptIdentificationAtr(ICardConnection connection, CiCardProduct product, IElement elAtr) {
		// Each ATR attribute is read as a string, or null when absent. init runs only after all
		// eight have been set, and the result is compared with the connected card's ATR.
		CiAtr atr = new CiAtr();
		atr.setStrHistoricalMask(ElementTools.getString(elAtr, "historical-mask", null));
		atr.setStrHistoricalValue(ElementTools.getString(elAtr, "historical-value", null));
		atr.setStrInterfaceMask(ElementTools.getString(elAtr, "interface-mask", null));
		atr.setStrInterfaceValue(ElementTools.getString(elAtr, "interface-value", null));
		atr.setStrT0Mask(ElementTools.getString(elAtr, "t0-mask", null));
		atr.setStrT0Value(ElementTools.getString(elAtr, "t0-value", null));
		atr.setStrTsMask(ElementTools.getString(elAtr, "ts-mask", null));
		atr.setStrTsValue(ElementTools.getString(elAtr, "ts-value", null));
		atr.init();

		return acceptAtr(connection, product, atr, connection.getCard().getAtr());
	}

	protected boolean acceptIdentificationFile(ICardConnection connection, CiCardProduct product, IElement elStatement)
			throws CardApplicationException {
		// File checks go through the product, which reads the card through its own file system
		// application.
		return product.acceptFile(this, connection, elStatement);
	}

	protected boolean acceptIdentificationNot(ICardConnection connection, CiCardProduct product, IElement elScript)
			throws CardApplicationException {
		// The children are first combined with "or", so "not" with several children is true only
		// when none of them holds. An empty "not" is true.
		return !acceptIdentificationOr(connection, product, elScript);
	}

	protected boolean acceptIdentificationOr(ICardConnection connection, CiCardProduct product, IElement elScript)
			throws CardApplicationException {
		// Returns at the first true statement, so later statements are never evaluated; an empty
		// "or" is false.
		for (Iterator<IElement> itStatement = elScript.elementIterator(); itStatement.hasNext();) {
			IElement elStatement = itStatement.next();
			if (acceptIdentificationStatement(connection, product, elStatement)) {
				return true;
			}
		}
		return false;
	}

	protected boolean acceptIdentificationProperty(ICardConnection connection, CiCardProduct product,
			IElement elProperty) throws CardApplicationException {
		String attrName = elProperty.attributeValue("name", null);
		String attrValue = elProperty.attributeValue("value", null);
		// Missing "name" or "value" attributes are passed on as null.
		return product.acceptProperty(this, connection, attrName, attrValue);
	}

	protected boolean acceptIdentificationStatement(ICardConnection connection, CiCardProduct product,
			IElement elStatement) throws CardApplicationException {
		boolean result;
		// Dispatch is by element name. An unknown name throws; create catches that, logs a warning
		// and returns null.
		if ("atr".equals(elStatement.getName())) {
			result = acceptIdentificationAtr(connection, product, elStatement);
			Log.trace(getLogPrefix() + " " + elStatement + " " + (result ? "accepted" : "denied") + " for "
					+ connection.getCard().getAtr());
		} else if ("file".equals(elStatement.getName())) {
			result = acceptIdentificationFile(connection, product, elStatement);
			Log.trace(getLogPrefix() + " " + elStatement + " " + (result ? "accepted" : "denied"));
		} else if ("property".equals(elStatement.getName())) {
			result = acceptIdentificationProperty(connection, product, elStatement);
			Log.trace(getLogPrefix() + " " + elStatement + " " + (result ? "accepted" : "denied"));
		} else if ("and".equals(elStatement.getName())) {
			result = acceptIdentificationAnd(connection, product, elStatement);
		} else if ("or".equals(elStatement.getName())) {
			result = acceptIdentificationOr(connection, product, elStatement);
		} else if ("not".equals(elStatement.getName())) {
			result = acceptIdentificationNot(connection, product, elStatement);
		} else if ("true".equals(elStatement.getName())) {
			result = true;
		} else if ("false".equals(elStatement.getName())) {
			result = false;
		} else {
			throw new CardApplicationException("unknown identification statement " + elStatement.getName());
		}

		return result;
	}

	protected CiCardProduct basicCreate(ICardConnection connection) throws ObjectCreationException {
		CiCardProduct product;
		// Without a product element, a plain CiCardProduct is used; otherwise the element
		// describes the class to instantiate.
		if (getCardProductElement() == null) {
			product = new CiCardProduct();
		} else {
			product = ElementTools.createObject(getCardProductElement(), CiCardProduct.class,
					getContext(), Args.create());
		}
		// Factory and card must be set before initialize, which reads the factory's message bundle
		// and card-info element.
		product.setFactory(this);
		product.setCard(connection.getCard());
		product.initialize(connection);
		return product;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// An absent attribute keeps the current value.
		setCardInfoFile(ElementTools.getString(element, "cardInfoFile", getCardInfoFile()));
	}

	@Override
	public ICardProduct create(ICardConnection connection) throws CardApplicationException {
		// Loading must run before failed is read, or a first call would see the default false.
		initialize();
		if (failed) {
			return null;
		}
		try {
			Log.trace(getLogPrefix() + " create test product");
			// The product is built before identification because file statements need its card
			// info and applications.
			CiCardProduct product = basicCreate(connection);
			if (!accept(connection, product)) {
				Log.trace(getLogPrefix() + " accept failed");
				return null;
			}
			// After the script passes, the product can still veto the card.
			if (!product.accept(this, connection)) {
				return null;
			}
			Log.trace(getLogPrefix() + " product accepted");
			product.accepted(this, connection);
			return product;
		} catch (CardApplicationCardReset e) {
			throw e;
		} catch (CardApplicationCardUnavailable e) {
			throw e;
		} catch (Exception e) {
			Log.warn(getLogPrefix() + " error creating product (" + ExceptionTools.getMessage(e) + ")");
			return null;
		}
	}

	protected IElement getCardInfoElement() {
		return cardInfoElement;
	}

	public String getCardInfoFile() {
		return cardInfoFile;
	}

	public ICardOperatingSystem getCardOperatingSystem() {
		initialize();
		return cardOperatingSystem;
	}

	protected IElement getCardProductElement() {
		initialize();
		return cardProductElement;
	}

	/**
	 * Unlike the lazy getters, this does not trigger loading; create calls initialize before the
	 * script is read.
	 */
	public CiIdentification getIdentification() {
		return identification;
	}

	public String getIssuer() {
		initialize();
		return issuer;
	}

	@Override
	protected String getLogPrefix() {
		return "card product factory " + getId();
	}

	public IMessageBundle getMessageBundle() {
		return messageBundle;
	}

	public CardModule getModule() {
		return module;
	}

	public String getName() {
		initialize();
		return name;
	}

	protected void init(IElement elCard) throws Exception {
		// The id from the card-info resource replaces the configured one and shows up in
		// getLogPrefix.
		setId(ElementTools.getString(elCard, "id", null));
		name = ElementTools.getString(elCard, "name", null);
		issuer = ElementTools.getString(elCard, "issuer", null);
		IElement elOperatingSystem = ElementTools.getElement(elCard, "operatingSystem");
		// The operating system element is optional; without it cardOperatingSystem stays null.
		if (elOperatingSystem != null) {
			cardOperatingSystem = ElementTools.createObject(elOperatingSystem,
					ICardOperatingSystem.class, getContext(), Args.create());
		}
		cardProductElement = ElementTools.getElement(elCard, "product");
		module = initModule(elCard);
		identification = initIdentification(elCard);
	}

	protected void initialize() {
		// initialized is set before loading, and Java monitors are reentrant, so a nested call
		// from the same thread during loading returns at once instead of recursing.
		synchronized (lock) {
			if (initialized) {
				return;
			}
			initialized = true;
			messageBundle = initMessageBundle();
			if (StringTools.isEmpty(getCardInfoFile())) {
				failed = true;
				Log.info(getLogPrefix() + " no card info file defined");
				return;
			}
			InputStream is = null;
			try {
				is = getClass().getResourceAsStream(getCardInfoFile());
				cardInfoElement = ElementFactory.get().parse(is).getRootElement();
				init(cardInfoElement);
			} catch (Exception e) {
				// Any exception during parsing or init marks the factory failed for good.
				failed = true;
				Log.warn("ICardProductFactory error interpreting '" + getCardInfoFile() + "': "
						+ e.getLocalizedMessage(), e);
			} finally {
				StreamTools.close(is);
			}
		}
	}

	protected CiIdentification initIdentification(IElement elCard) {
		CiIdentification result = new CiIdentification();
		// When there is no identification element, the script is null and every card is accepted.
		IElement elObject = elCard.element("identification");
		result.setScript(elObject);
		return result;
	}

	protected IMessageBundle initMessageBundle() {
		// If the parent path is "/cards/x", separators become dots and the leading dot is dropped,
		// giving the bundle name "cards.x.messages".
		String path = PathTools.getParent(getCardInfoFile(), "");
		path = path.replace("/", ".");
		path = path.replace("\\", ".");
		if (path.startsWith(".")) {
			path = path.substring(1);
		}
		// get the context classloader
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

		return MessageBundleFactory.get().getMessageBundle(path + ".messages", classLoader);
	}

	protected CardModule initModule(IElement elCard) throws ObjectCreationException {
		IElement elModule = elCard.element("module");
		CardModule result = new CardModule();
		if (elModule != null) {
			// Each "function" child becomes a named CardFunction that runs through a JavaScript
			// code exit handler; a missing name defaults to "anonymous".
			for (Iterator<IElement> itFunctions = elModule.elementIterator("function"); itFunctions.hasNext();) {
				IElement elFunction = itFunctions.next();
				CardFunction function = new CardFunction();
				function.setName(elFunction.attributeValue("name", "anonymous"));
				CodeExit codeExit = CodeExit.createFromElement(elFunction);
				codeExit.setHandler(new JSCodeExitHandler());
				function.setDelegate(codeExit);
				result.addFunction(function);
			}
		}
		return result;
	}

	public void setCardInfoFile(String cardInfoFile) {
		this.cardInfoFile = cardInfoFile;
	}

	@Override
	public String toString() {
		return getCardInfoFile();
	}
}

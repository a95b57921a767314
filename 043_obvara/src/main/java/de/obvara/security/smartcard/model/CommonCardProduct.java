/*
 * Base for card products that links a product to its factory, card and ICardInfo through setters
 * and answers three restriction queries. Each query is cached as an attribute on the card reached
 * through the connection. The first call runs an overridable create method and stores the result,
 * and later calls on the same card return the stored value. Subclasses change the values only by
 * overriding the protected create methods, since the public getters are final.
 */
package de.obvara.security.smartcard.model;

import java.util.HashMap;
import java.util.Map;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.IMessageBundleSupport;

abstract public class CommonCardProduct implements ICardProduct, IElementConfigurable, IInitializeable,
		IMessageBundleSupport {

	/**
	 * Attribute keys under which restriction values are cached on the card: the global and qSig
	 * keys hold an Integer, and the restrictions key holds a map from application class to
	 * Integer.
	 */
	static final private Attribute ATTR_QSIG_RESTRICTION = new Attribute("qSigRestriction");

	static final private Attribute ATTR_GLOBAL_RESTRICTION = new Attribute("globalRestriction");

	static final private Attribute ATTR_RESTRICTIONS = new Attribute("restrictions");

	private CommonCardProductFactory factory;

	private ICard card;

	private ICardInfo cardInfo;

	protected CommonCardProduct() {
		super();
	}

	public boolean acceptCardHolderCertificate(CardHolderCertificate cardHolderCertificate) {
		return true;
	}

	@Override
	public void configure(IElement e) throws ConfigurationException {
		// default does nothing
	}

	/**
	 * The defaults are -1 for global, 1 for qSig and 1 per application; each create method runs
	 * only while the card has no cached value for it.
	 */
	protected int createGlobalRestriction(ICardConnection connection) throws CardApplicationException {
		return -1;
	}

	protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {
		return 1;
	}

	protected int createRestriction(Class<? extends ICardApplication> applicationClass, ICardConnection connection)
			throws CardApplicationException {
		return 1;
	}

	@Override
	public ICard getCard() {
		return card;
	}

	@Override
	public ICardInfo getCardInfo() {
		return cardInfo;
	}

	public CommonCardProductFactory getFactory() {
		return factory;
	}

	@Override
	final public int getGlobalRestriction(ICardConnection connection) throws CardApplicationException {
		ICard card = connection.getCard();
		Integer result = (Integer) card.getAttribute(ATTR_GLOBAL_RESTRICTION);
		// Example: the first call finds no attribute, gets -1 from createGlobalRestriction and
		// stores it, and the next call on the same card returns -1 without calling create. The
		// cache follows connection.getCard(), not the card set through setCard.
		if (result == null) {
			result = createGlobalRestriction(connection);
			card.setAttribute(ATTR_GLOBAL_RESTRICTION, result);
		}
		return result;
	}

	protected String getLogPrefix() {
		// Needs setFactory first; the prefix is the factory's, "card product factory" followed by
		// its id.
		return factory.getLogPrefix();
	}

	@Override
	public IMessageBundle getMessageBundle() {
		return PACKAGE.Messages;
	}

	@Override
	final public int getQSigRestriction(ICardConnection connection) throws CardApplicationException {
		ICard card = connection.getCard();
		Integer result = (Integer) card.getAttribute(ATTR_QSIG_RESTRICTION);
		if (result == null) {
			result = createQSigRestriction(connection);
			card.setAttribute(ATTR_QSIG_RESTRICTION, result);
		}
		return result;
	}

	@Override
	final public int getRestriction(Class<? extends ICardApplication> applicationClass, ICardConnection connection)
			throws CardApplicationException {
		ICard card = connection.getCard();
		// Values are cached per application class in a map held as a card attribute.
		@SuppressWarnings("unchecked")
		Map<Class<? extends ICardApplication>, Integer> restrictions = (Map<Class<? extends ICardApplication>, Integer>) card
				.getAttribute(ATTR_RESTRICTIONS);
		if (restrictions == null) {
			restrictions = new HashMap<Class<? extends ICardApplication>, Integer>();
			// The empty map is stored before any value is put, and values are then added to it in
			// place.
			card.setAttribute(ATTR_RESTRICTIONS, restrictions);
		}
		Integer result = restrictions.get(applicationClass);
		if (result == null) {
			result = createRestriction(applicationClass, connection);
			restrictions.put(applicationClass, result);
		}
		return result;
	}

	@Override
	public boolean hasRoot() {
		return true;
	}

	public void initializeAfterConstruction() {
		// default empty
	}

	public void initializeAfterCreation() {
		// default empty
	}

	public void setCard(ICard card) {
		this.card = card;
	}

	public void setCardInfo(ICardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}

	public void setFactory(CommonCardProductFactory factory) {
		this.factory = factory;
	}
}

/*
 * Adapts a generic IFactory to card applications: the connection, card product and application
 * info are passed as named properties, and creation failures surface as CardApplicationException.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardApplicationInfo;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class GenericCardApplicationFactory<A extends ICardApplication> {
	private final IFactory<A> factory;

	public GenericCardApplicationFactory(IFactory<A> factory) {
		this.factory = factory;
	}

	public A createCardApplication(ICardConnection connection, ICardProduct product,
			CardApplicationInfo info) throws CardApplicationException {
		try {
			IArgs args = Args.create();
			ArgTools.putPath(args, "properties.cardConnection", connection);
			ArgTools.putPath(args, "properties.cardProduct", product);
			ArgTools.putPath(args, "properties.cardApplicationInfo", info);
			return factory.createInstance(args);
		} catch (ObjectCreationException e) {
			// create returns a CardApplicationException already in the cause chain, a card reset
			// or unavailable variant when one of those is found, or otherwise wraps the unwrapped
			// cause.
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * Reports the factory's result type, which can be a subtype of A.
	 */
	public Class<? extends A> getCardApplicationType() {
		return factory.getResultType();
	}

	public IFactory<A> getFactory() {
		return factory;
	}
}

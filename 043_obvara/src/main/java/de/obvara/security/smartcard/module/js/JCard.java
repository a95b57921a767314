/*
 * Script-facing wrapper around an ICard that returns wrapper types such as JConnection and
 * JCardTerminal instead of the card API types. create caches one JCard per card as an attribute on
 * that card, so repeated calls for the same card yield the same wrapper and its lifetime follows
 * the card. Connections obtained through it, whether synchronously or through a future and
 * callback, are wrapped in the same cached way.
 */
package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.card.ATR;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class JCard {

	/**
	 * Key under which the wrapper is stored on the wrapped card.
	 */
	private static final Attribute ATTR_JS = new Attribute("js");

	public static JCard create(ICard card) {
		if (card == null) {
			return null;
		}
		// A cached wrapper is reused; only the first call creates and stores one, so wrapper
		// identity is stable for a given card.
		JCard result = (JCard) card.getAttribute(ATTR_JS);
		if (result == null) {
			result = new JCard(card);
			card.setAttribute(ATTR_JS, result);
		}
		return result;
	}

	private final ICard card;

	protected JCard(ICard card) {
		super();
		this.card = card;
	}

	public JConnection connectExclusive(int protocol) throws CardException {
		ICardConnection connection = card.connectExclusive(protocol);
		return JConnection.create(connection);
	}

	public Future<JConnection> connectShared(int protocol,
			final ITaskCallback<JConnection> callback) {
		// The inner callback wraps the raw connection before handing it on, so the caller's
		// callback sees the same cached JConnection that get() on the returned future yields.
		final Future<ICardConnection> f = card.connectShared(protocol,
				new ITaskCallback<ICardConnection>() {

					@Override
					public void failed(TaskFailed exception) {
						callback.failed(exception);
					}

					@Override
					public void finished(ICardConnection result) {
						callback.finished(JConnection.create(result));
					}
				});
		// Adapts the raw future: cancellation and state queries pass straight through, while both
		// get variants wrap the result, and a null connection stays null.
		return new Future<JConnection>() {

			@Override
			public boolean cancel(boolean mayInterruptIfRunning) {
				return f.cancel(mayInterruptIfRunning);
			}

			@Override
			public JConnection get() throws InterruptedException,
					ExecutionException {
				return JConnection.create(f.get());
			}

			@Override
			public JConnection get(long timeout, TimeUnit unit)
					throws InterruptedException, ExecutionException,
					TimeoutException {
				return JConnection.create(f.get(timeout, unit));
			}

			@Override
			public boolean isCancelled() {
				return f.isCancelled();
			}

			@Override
			public boolean isDone() {
				return f.isDone();
			}
		};
	}

	public ATR getAtr() {
		return card.getAtr();
	}

	protected ICard getCard() {
		return card;
	}

	public JCardTerminal getCardTerminal() {
		return JCardTerminal.create(card.getCardTerminal());
	}

	public boolean isContactless() {
		return card.isContactless();
	}
}

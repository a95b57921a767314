package de.obvara.security.smartcard.card.standard;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.pcsc.PCSCAttribute;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javax.smartcardio.Card;
import javax.smartcardio.CommandAPDU;

/**
 * A connection on a javax.smartcardio {@link Card}: to a card of a {@link StandardCard}, or
 * directly to a terminal (card null).
 */
public class StandardCardConnection implements ICardConnection {

	private final AttributeMap attributes = new AttributeMap();

	private final StandardCardTerminal terminal;

	private final StandardCard card;

	/**
	 * Used only for direct terminal connections; card connections go through card.currentJavaCard.
	 */
	private final Card javaCard;

	private final boolean exclusive;

	/**
	 * Volatile so that the unsynchronized checks in checkOpen and close see a close made by
	 * another thread.
	 */
	private volatile boolean closed;

	private volatile boolean transactionActive;

	public StandardCardConnection(StandardCardTerminal terminal,
			StandardCard card, Card javaCard, boolean exclusive) {
		this.terminal = terminal;
		this.card = card;
		this.javaCard = javaCard;
		this.exclusive = exclusive;
	}

	/**
	 * The transaction is a lock on the card within this process, held until
	 * {@link #endTransaction()} or close.
	 */
	@Override
	public Future<Void> beginTransaction(final ITaskCallback<Void> callback) {
		// Runs on a worker because acquiring may block until another connection ends its
		// transaction.
		final CompletableFuture<Void> result = new CompletableFuture<Void>();
		SmartcardioTools.EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				try {
					checkOpen();
					if (card != null) {
						// Blocks outside the connection lock, so close can still run while this
						// waits.
						card.acquireTransaction();
					}
					synchronized (StandardCardConnection.this) {
						// If the connection closed during the wait, the permit is given back
						// before checkOpen throws.
						if (closed && card != null) {
							card.releaseTransaction();
						}
						checkOpen();
						transactionActive = true;
					}
					// If the future was cancelled meanwhile, the transaction is dropped again and
					// the permit returned.
					if (result.complete(null)) {
						if (callback != null) {
							callback.finished(null);
						}
					} else if (card != null) {
						// cancelled meanwhile
						transactionActive = false;
						card.releaseTransaction();
					}
				} catch (InterruptedException e) {
					// An interrupted wait is reported as a cancellation, not as a failure.
					result.cancel(false);
					if (callback != null) {
						callback.failed(TaskFailed.createCancellation());
					}
				} catch (Exception e) {
					result.completeExceptionally(e);
					if (callback != null) {
						callback.failed(new TaskFailed(e, false));
					}
				}
			}
		});
		return result;
	}

	protected void checkOpen() throws CardException {
		if (closed) {
			throw new CardUnavailable("connection closed"); //$NON-NLS-1$
		}
	}

	@Override
	public void close(int mode) throws CardException {
		// Closing twice does nothing.
		if (closed) {
			return;
		}
		synchronized (this) {
			// An open transaction is ended first, so the card's transaction permit is returned.
			if (transactionActive) {
				endTransaction();
			}
			closed = true;
		}
		if (card != null) {
			// A non-zero mode resets the card. For a card connection, StandardCard decides whether
			// the shared Card is disconnected.
			card.onClosed(this, mode != 0);
		} else {
			try {
				javaCard().disconnect(mode != 0);
			} catch (javax.smartcardio.CardException | RuntimeException e) {
				throw SmartcardioTools.map(e);
			}
		}
	}

	@Override
	public byte[] control(int ioctl, byte[] inBuffer, int inBufferOffset,
			int inBufferLength, int outBufferSize) throws CardException {
		checkOpen();
		// Null input sends an empty command.
		byte[] in = inBuffer == null ? new byte[0] : Arrays.copyOfRange(
				inBuffer, inBufferOffset, inBufferOffset + inBufferLength);
		try {
			byte[] result = javaCard().transmitControlCommand(ioctl, in);
			// The answer is cut to outBufferSize; a negative size keeps it whole.
			if (outBufferSize >= 0 && result.length > outBufferSize) {
				result = Arrays.copyOf(result, outBufferSize);
			}
			return result;
		} catch (javax.smartcardio.CardException | RuntimeException e) {
			throw SmartcardioTools.map(e);
		}
	}

	@Override
	public byte[] controlMapped(int controlCode, byte[] inBuffer,
			int inBufferOffset, int inBufferLength, int outBufferSize)
			throws CardException {
		return control(SmartcardioTools.mapControlCode(controlCode), inBuffer,
				inBufferOffset, inBufferLength, outBufferSize);
	}

	@Override
	public void endTransaction() throws CardException {
		if (!transactionActive) {
			return;
		}
		// Direct connections hold no permit, so only a card connection releases one.
		transactionActive = false;
		if (card != null) {
			card.releaseTransaction();
		}
	}

	/**
	 * javax.smartcardio offers no SCardGetAttrib: the names and the ATR are answered from what it
	 * knows, any other attribute is unsupported.
	 */
	@Override
	public byte[] getAttrib(int attribId) throws CardException {
		checkOpen();
		if (attribId == PCSCAttribute.SCARD_ATTR_DEVICE_FRIENDLY_NAME_A
				|| attribId == PCSCAttribute.SCARD_ATTR_DEVICE_SYSTEM_NAME_A) {
			// The name is returned as ISO-8859-1 text with a trailing NUL byte.
			return (terminal.getName() + "\0").getBytes(StandardCharsets.ISO_8859_1); //$NON-NLS-1$
		}
		if (attribId == PCSCAttribute.SCARD_ATTR_ATR_STRING) {
			return javaCard().getATR().getBytes();
		}
		// Goes through map like every other failure, so callers always get a CardException.
		throw SmartcardioTools.map(new javax.smartcardio.CardException(
				"SCARD_E_UNSUPPORTED_FEATURE attribute " + Integer.toHexString(attribId))); //$NON-NLS-1$
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public ICard getCard() {
		return card;
	}

	@Override
	public ICardTerminal getCardTerminal() {
		return terminal;
	}

	public Card getJavaCard() {
		return javaCard();
	}

	/**
	 * The current javax.smartcardio card (the card's may change on reset).
	 */
	protected Card javaCard() {
		// Card connections always ask the card, so a reset or disconnect made through another
		// connection is seen here.
		return card == null ? javaCard : card.currentJavaCard();
	}

	@Override
	public int getProtocol() {
		try {
			return SmartcardioTools.toProtocol(javaCard().getProtocol());
		} catch (IllegalStateException e) {
			// A disconnected card reports protocol 0 instead of failing.
			return 0;
		}
	}

	@Override
	public void getStatus() throws CardException {
		checkOpen();
		try {
			// For card connections, an empty slot is reported as CardUnavailable before the Card
			// is touched.
			if (card != null && !terminal.getJavaTerminal().isCardPresent()) {
				throw new CardUnavailable("card removed"); //$NON-NLS-1$
			}
			// This fails on a disconnected Card, which serves as the liveness check.
			javaCard().getBasicChannel();
		} catch (javax.smartcardio.CardException | RuntimeException e) {
			throw SmartcardioTools.map(e);
		}
	}

	public boolean isExclusive() {
		return exclusive;
	}

	@Override
	public boolean isTransactionActive() {
		return transactionActive;
	}

	@Override
	public boolean isValid() {
		if (closed) {
			return false;
		}
		// Direct connections stay valid until they are closed.
		return card == null || !card.getState().isInvalid();
	}

	@Override
	public void reconnect(int mode) throws CardException {
		checkOpen();
		// Mode 0 only checks that the connection is open.
		if (mode != 0 && card != null) {
			card.reset();
		}
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public String toString() {
		return "connection " + (card == null ? terminal.toString() : card.toString()); //$NON-NLS-1$
	}

	@Override
	public ResponseAPDU transmit(RequestAPDU request) throws CardException {
		checkOpen();
		try {
			// The whole encoding, including any chaining bit, is sent on the basic channel after
			// javax.smartcardio parses it again.
			javax.smartcardio.ResponseAPDU response = javaCard().getBasicChannel()
					.transmit(new CommandAPDU(request.getBytes()));
			return new ResponseAPDU(response.getBytes());
		} catch (javax.smartcardio.CardException | RuntimeException e) {
			throw SmartcardioTools.map(e);
		}
	}
}

/*
 * Runs an on-demand health check of the smart card stack and returns it as a nested argument
 * structure. check() opens a PC/SC context and probes it by listing readers. Only if that works
 * does it enumerate terminals through a StandardCardSystem built on the same context.
 * checkCardTerminal records one entry per terminal, trying a shared card connection before a
 * direct terminal connection, and the onConnected methods fill that entry from whichever
 * connection worked. serializeState turns the PC/SC state and the entries into the result, and the
 * context is disposed on every exit.
 */
package de.obvara.cloudsuite.bridge.control.ehealth;

import de.obvara.cloudsuite.bridge.control.common.CloudSuiteBridglet;
import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardSharingViolation;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.card.standard.StandardCardSystem;
import de.obvara.security.smartcard.cardterminal.CardTerminalState;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.pcsc.IPCSCContext;
import de.obvara.security.smartcard.pcsc.IPCSCContextFactory;
import de.obvara.security.smartcard.pcsc.PCSCContextFactory;
import de.obvara.security.smartcard.pcsc.PCSCException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Bridglet to overview the information available about present card terminals.
 * 
 */
public class SelfCheckBridglet extends CloudSuiteBridglet {
	/**
	 * Configuration key read by configure; its value is passed to CardTools.connectShared as the
	 * connect timeout for each card.
	 */
	public static final String ARG_TIMEOUT = "timeout";

	public static final String RESULT_TERMINALS = "terminals";

	public static final String RESULT_PCSC = "pcsc";

	public static final String ERR_CARD_CONNECT = "Err.card.connect";

	public static final String ERR_CARDTERMINAL_CONNECT = "Err.cardTerminal.connect";

	public static final String ERR_CARD_READSTATE = "Err.card.readState";

	public static final String ERR_CARDTERMINAL_READSTATE = "Err.cardTerminal.readState";

	private static final ILogger Log = PACKAGE.Log;

	public static final String ERR_PCSC_ESTABLISHCONTEXT = "Err.PCSC.EstablishContext";

	public static final String ERR_PCSC_LIST_READERS = "Err.PCSC.ListReaders";

	public static final String EVENT_READERS = "resultReaders";

	/**
	 * One entry per enumerated terminal, in enumeration order; cleared at the start of each check
	 * so results never mix runs.
	 */
	private final List<SelfCheckStateCardTerminal> stateCardTerminals = new ArrayList<SelfCheckStateCardTerminal>();

	/**
	 * Holds an error code when establishing the context or listing readers failed; check sets it
	 * before serializeState reads it.
	 */
	private SelfCheckStatePcsc statePcsc;

	private int timeout = 5000;

	@InvocableMethod
	public IArgs check() throws Exception {
		// Reset both result holders so a repeated call reports only this run.
		stateCardTerminals.clear();
		statePcsc = null;

		IPCSCContextFactory factory = PCSCContextFactory.get();
		IPCSCContext ctx = null;
		try {
			try {
				// If this throws, ctx stays null and the outer catch records the establish error.
				ctx = factory.establishContext();
				try {
					// The reader list is not used; the call only proves the context works.
					ctx.listReaders();
					statePcsc = new SelfCheckStatePcsc();
				} catch (PCSCException e) {
					statePcsc = new SelfCheckStatePcsc(ERR_PCSC_LIST_READERS, e);
				}
			} catch (PCSCException e) {
				statePcsc = new SelfCheckStatePcsc(ERR_PCSC_ESTABLISHCONTEXT, e);
			}
			// After either PC/SC failure no terminal is checked, so the terminals list in the
			// result is empty.
			if (!statePcsc.isErrorState()) {
				// enumerate the terminals of a standard card system on the
				// established context
				ICardSystem cardSystem = new StandardCardSystem(ctx);
				ICardTerminal[] cardTerminals = cardSystem.getCardTerminals();
				for (ICardTerminal cardTerminal : cardTerminals) {
					checkCardTerminal(cardTerminal);
				}
			}
			// Built even after a PC/SC failure, so such a failure is reported in the pcsc entry
			// rather than thrown.
			Args result = Args.create();
			serializeState(result);
			return result;
		} finally {
			// Also runs after a listReaders failure; a dispose error is only printed, so it cannot
			// replace the result.
			if (ctx != null) {
				try {
					ctx.dispose();
				} catch (PCSCException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void checkCardTerminal(ICardTerminal cardTerminal) {
		SelfCheckStateCardTerminal cardTerminalState = new SelfCheckStateCardTerminal(
				cardTerminal);
		// Added before any connect attempt, so every enumerated terminal appears in the result
		// even if all attempts fail.
		stateCardTerminals.add(cardTerminalState);

		ICard card = cardTerminal.getCard();
		ICardConnection connection = null;
		try {
			if (card != null && !card.getState().isInvalid()) {
				Log.trace("{} connect {}", getLogLabel(), cardTerminal);
				try {
					// A sharing violation or timeout marks the card in use and ends the check
					// without a direct attempt; any other failure records a card connect error and
					// falls through to the direct connection.
					connection = CardTools.connectShared(card, getTimeout());
					onConnectedCard(cardTerminalState, connection);
					// connected, done
					return;
				} catch (CardSharingViolation e) {
					// card is already in use, done
					cardTerminalState.getSelfCheckStateCard().setInUse(true);
					return;
				} catch (TimeoutException e) {
					// card is already in use, done
					cardTerminalState.getSelfCheckStateCard().setInUse(true);
					return;
				} catch (Exception e) {
					cardTerminalState.getSelfCheckStateCard().setError(
							ERR_CARD_CONNECT, e);
				}
			}
			// no card connection, try a direct connection to the terminal
			try {
				// Reached with no usable card or after a failed card connect; a CardException sets
				// the error on the terminal entry itself.
				connection = cardTerminal.connectDirect();
				onConnectedTerminal(cardTerminalState, connection);
				return;
			} catch (CardSharingViolation e) {
				// we got it but not as exclusive direct connect, done
				cardTerminalState.getSelfCheckStateCard().setInUse(true);
				return;
			} catch (CardException e) {
				cardTerminalState.setError(ERR_CARDTERMINAL_CONNECT, e);
				Log.trace("{} connect {} failed ({})", getLabel(),
						cardTerminal, ExceptionTools.getMessage(e));
			}
		} finally {
			// Closes whichever connection was opened, including after the early returns; close
			// errors are ignored.
			if (connection != null) {
				try {
					connection.close(0);
				} catch (Exception ignored) {
				}
			}
		}
	}

	@Override
	protected void configure(IArgs args) throws ConfigurationException {
		super.configure(args);
		setTimeout(ArgTools.getInt(args, ARG_TIMEOUT, getTimeout()));
	}

	@Override
	protected String getLicenseFeature() {
		return "ehealth";
	}

	public List<SelfCheckStateCardTerminal> getStateCardTerminals() {
		return stateCardTerminals;
	}

	public SelfCheckStatePcsc getStatePcsc() {
		return statePcsc;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * If the terminal state cannot be read, the method returns before touching the card, so the
	 * card entry keeps its unknown defaults. Errors from either step go on the terminal entry,
	 * making its serialized state failed.
	 */
	protected void onConnectedCard(SelfCheckStateCardTerminal cardTerminal,
			ICardConnection connection) {
		try {
			CardTerminalState state = CardTerminalTools
					.getCardTerminalState(connection);
			cardTerminal.setCardTerminalState(state);
		} catch (Exception e) {
			cardTerminal.setError(ERR_CARDTERMINAL_READSTATE, e);
			Log.warn("{} {} card terminal read failed ({})", getLabel(),
					connection, ExceptionTools.getMessage(e));
			return;
		}

		try {
			// A failure here or in any application getter lands in the catch below; fields set
			// before it stay, the rest remain unknown.
			ICardProduct cardProduct = CardProductTools
					.getCardProduct(connection);
			ICardStateApplication application = cardProduct
					.createCardApplication(connection,
							ICardStateApplication.class);
			cardTerminal.getSelfCheckStateCard().setProductId(
					cardProduct.getId());
			cardTerminal.getSelfCheckStateCard().setIssuer(
					application.getIssuer());
			cardTerminal.getSelfCheckStateCard()
					.setLabel(application.getLabel());
			cardTerminal.getSelfCheckStateCard().setName(application.getName());
			cardTerminal.getSelfCheckStateCard().setSerialNumber(
					application.getSerialNumber());
		} catch (Exception e) {
			cardTerminal.setError(ERR_CARD_READSTATE, e);
			Log.warn("{} {} card read failed ({})", getLabel(), connection,
					ExceptionTools.getMessage(e));
		}
	}

	/**
	 * Used for direct connections, where only the terminal state is read and the card entry keeps
	 * its defaults.
	 */
	protected void onConnectedTerminal(SelfCheckStateCardTerminal cardTerminal,
			ICardConnection connection) {
		try {
			CardTerminalState state = CardTerminalTools
					.getCardTerminalState(connection);
			cardTerminal.setCardTerminalState(state);
		} catch (Exception e) {
			cardTerminal.setError(ERR_CARDTERMINAL_READSTATE, e);
			Log.warn("{} {} read failed ({})", getLabel(), connection,
					ExceptionTools.getMessage(e));
		}
	}

	/**
	 * Needs statePcsc set, as check does before calling it.
	 */
	protected void serializeState(IArgs args) {
		args.put(RESULT_PCSC, statePcsc.toArgs());
		IArgs cardTerminalsArgs = Args.create();
		for (SelfCheckStateCardTerminal item : getStateCardTerminals()) {
			cardTerminalsArgs.add(item.toArgs());
		}
		args.put(RESULT_TERMINALS, cardTerminalsArgs);
	}

	public void setStatePcsc(SelfCheckStatePcsc statePcsc) {
		this.statePcsc = statePcsc;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}

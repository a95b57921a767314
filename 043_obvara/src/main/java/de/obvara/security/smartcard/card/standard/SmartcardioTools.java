package de.obvara.security.smartcard.card.standard;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardReset;
import de.obvara.security.smartcard.card.CardSharingViolation;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.pcsc.PCSCException;
import de.obvara.security.smartcard.pcsc.PCSCTools;
import de.obvara.tools.system.SystemTools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers for the javax.smartcardio based card system: error mapping, protocol names, control
 * codes and the worker threads for asynchronous card operations.
 */
public class SmartcardioTools {

	private static final AtomicInteger COUNTER = new AtomicInteger();

	/** Worker threads (daemons) for connects and transactions. */
	static final ExecutorService EXECUTOR = Executors
			.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					// Threads are created as needed and named smartcard-1, smartcard-2 and so on.
					// As daemons, they never keep the JVM alive.
					Thread t = new Thread(r, "smartcard-" + COUNTER.incrementAndGet()); //$NON-NLS-1$
					t.setDaemon(true);
					return t;
				}
			});

	/**
	 * Maps a javax.smartcardio failure to the matching {@link CardException} subclass; the PC/SC
	 * error becomes a {@link PCSCException} cause.
	 */
	public static CardException map(Throwable e) {
		String msg = e.getMessage();
		// The cause's message is preferred when present, since PCSCTools.getErrorCode reads the
		// code from that text.
		if (e.getCause() != null && e.getCause().getMessage() != null) {
			msg = e.getCause().getMessage();
		}
		// A failure without any message falls back to the class name, so msg is never null below.
		if (msg == null) {
			msg = e.getClass().getName();
		}
		int code = PCSCTools.getErrorCode(msg);
		// If no code is recognized but the text names SCARD_E_READER_UNAVAILABLE, the code is set
		// here so it maps to CardUnavailable.
		if (code == 0 && msg.contains("SCARD_E_READER_UNAVAILABLE")) { //$NON-NLS-1$
			code = 0x80100017;
		}
		PCSCException cause = new PCSCException(code, msg, e);
		// Checked before the code: an IllegalStateException, such as from currentJavaCard on a
		// disconnected card, always means unavailable.
		if (e instanceof IllegalStateException) {
			return new CardUnavailable(msg, cause);
		}
		switch (code) {
		case PCSCTools.SCARD_W_RESET_CARD:
			return new CardReset(msg, cause);
		case PCSCTools.SCARD_W_REMOVED_CARD:
		case PCSCTools.SCARD_E_NO_SMARTCARD:
		case 0x80100017:
			return new CardUnavailable(msg, cause);
		case PCSCTools.SCARD_E_SHARING_VIOLATION:
			return new CardSharingViolation(msg, cause);
		default:
			return new CardException(msg, cause);
		}
	}

	/**
	 * The IOCTL for a control function number, SCARD_CTL_CODE(code): Windows uses
	 * 0x00310000 | code &lt;&lt; 2, pcsc-lite 0x42000000 + code.
	 */
	public static int mapControlCode(int code) {
		// Example: code 1 gives 0x00310004 on Windows and 0x42000001 elsewhere.
		if (SystemTools.isWindows()) {
			return 0x00310000 | (code << 2);
		}
		return 0x42000000 + code;
	}

	/**
	 * PC/SC protocol flags (1 T=0, 2 T=1, 0 or 3 any) to the javax.smartcardio protocol name.
	 */
	public static String toProtocolName(int protocol) {
		switch (protocol) {
		case 1:
			return "T=0"; //$NON-NLS-1$
		case 2:
			return "T=1"; //$NON-NLS-1$
		default:
			// 0, 3 and any other value select any protocol.
			return "*"; //$NON-NLS-1$
		}
	}

	/**
	 * The javax.smartcardio protocol name to PC/SC flags: 1 T=0, 2 T=1, 0 otherwise.
	 */
	public static int toProtocol(String name) {
		if ("T=0".equalsIgnoreCase(name)) { //$NON-NLS-1$
			return 1;
		}
		if ("T=1".equalsIgnoreCase(name)) { //$NON-NLS-1$
			return 2;
		}
		// Unknown names, including null, give 0.
		return 0;
	}

	private SmartcardioTools() {
	}
}

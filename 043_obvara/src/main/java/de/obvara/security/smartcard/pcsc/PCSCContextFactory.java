package de.obvara.security.smartcard.pcsc;

import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

/**
 * The default {@link IPCSCContextFactory}, based on javax.smartcardio's default terminal factory
 * (the platform PC/SC layer).
 */
public class PCSCContextFactory implements IPCSCContextFactory {

	/**
	 * A context on a javax.smartcardio terminal factory.
	 */
	public static class Context implements IPCSCContext {

		private final TerminalFactory factory;

		/**
		 * Volatile so that a dispose on one thread is seen by listReaders on another.
		 */
		private volatile boolean disposed;

		public Context(TerminalFactory factory) {
			this.factory = factory;
		}

		@Override
		public void dispose() throws PCSCException {
			// Only sets the flag. The terminal factory is kept and getTerminalFactory still
			// returns it.
			disposed = true;
		}

		@Override
		public TerminalFactory getTerminalFactory() {
			return factory;
		}

		@Override
		public boolean isDisposed() {
			return disposed;
		}

		@Override
		public String[] listReaders() throws PCSCException {
			if (disposed) {
				throw new PCSCException(0x80100003, "context disposed"); //$NON-NLS-1$
			}
			try {
				List<CardTerminal> terminals = factory.terminals().list();
				String[] result = new String[terminals.size()];
				for (int i = 0; i < result.length; i++) {
					result[i] = terminals.get(i).getName();
				}
				return result;
			} catch (CardException e) {
				// The PC/SC error name is looked for in the cause's message first. String.valueOf
				// turns a null message into "null", which maps to code 0.
				String msg = String.valueOf(e.getCause() != null ? e.getCause()
						.getMessage() : e.getMessage());
				int code = PCSCTools.getErrorCode(msg);
				// no readers is not an error for a listing
				if (code == PCSCTools.SCARD_E_NO_READERS_AVAILABLE) {
					return new String[0];
				}
				throw new PCSCException(code, msg, e);
			} catch (RuntimeException e) {
				// Runtime failures from the provider are wrapped with code 0 (unknown), so callers
				// handle a single exception type.
				throw new PCSCException(0, String.valueOf(e.getMessage()), e);
			}
		}
	}

	private static final IPCSCContextFactory DEFAULT = new PCSCContextFactory();

	/**
	 * The factory registered in the service locator, else the javax.smartcardio based default.
	 */
	public static IPCSCContextFactory get() {
		IPCSCContextFactory result = ServiceLocator.get().lookup(
				IPCSCContextFactory.class);
		// The lookup runs on every call, so a factory registered later is picked up. DEFAULT is
		// used only when none is registered.
		return result == null ? DEFAULT : result;
	}

	@Override
	public IPCSCContext establishContext() throws PCSCException {
		try {
			// Any runtime failure here is reported as SCARD_E_NO_SERVICE.
			return new Context(TerminalFactory.getDefault());
		} catch (RuntimeException e) {
			throw new PCSCException(PCSCTools.SCARD_E_NO_SERVICE, String.valueOf(e.getMessage()), e);
		}
	}
}

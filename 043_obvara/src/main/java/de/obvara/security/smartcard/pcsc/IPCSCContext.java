package de.obvara.security.smartcard.pcsc;

import javax.smartcardio.TerminalFactory;

/**
 * An established PC/SC context.
 */
public interface IPCSCContext {

	/**
	 * In the javax.smartcardio based context, listReaders throws after this and isDisposed returns
	 * true.
	 */
	public void dispose() throws PCSCException;

	/**
	 * The javax.smartcardio factory this context works on.
	 */
	public TerminalFactory getTerminalFactory();

	public boolean isDisposed();

	/**
	 * The names of the readers currently known to PC/SC.
	 */
	public String[] listReaders() throws PCSCException;
}

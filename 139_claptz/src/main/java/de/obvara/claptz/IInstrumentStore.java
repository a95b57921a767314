package de.obvara.claptz;

import java.io.IOException;

/**
 * A place where instruments (their descriptors) are kept, read from and written to.
 */
public interface IInstrumentStore {

	/**
	 * A new, empty instrument <code>id</code> in this store; it is written by
	 * {@link IInstrument#flush()}.
	 */
	public IInstrument createInstrument(String id) throws IOException;

	/**
	 * The ids of the instruments held in this store.
	 */
	public String[] getInstrumentIds();

	/**
	 * Read the instrument <code>id</code> from this store.
	 */
	public IInstrument loadInstrument(String id) throws IOException, InstrumentRegistryException;

	/**
	 * Write the descriptor of <code>instrument</code> to this store.
	 */
	public void storeInstrument(IInstrument instrument) throws IOException;

}

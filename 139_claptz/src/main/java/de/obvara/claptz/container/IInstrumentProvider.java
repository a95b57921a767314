package de.obvara.claptz.container;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;

/**
 * A source of instruments for a container.
 */
public interface IInstrumentProvider {

	/**
	 * Register the instruments found in <code>registry</code>; broken ones are reported to it
	 * (see {@link InstrumentRegistry#reportBrokenInstrument(String, Exception)}).
	 */
	public void installInstruments(InstrumentRegistry registry) throws InstrumentRegistryException;

}

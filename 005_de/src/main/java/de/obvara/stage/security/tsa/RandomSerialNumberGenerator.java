package de.obvara.stage.security.tsa;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * A generator for returning "random" numbers.
 * <p>
 * In the creation of a TS some implementation of this interface is required as
 * a source for a unique string identifying the token. Most often this is
 * something like a running number. But older implementations to depend on the
 * output limited to something like 8 byte.<br/>
 * However, in general it is of no value to know the number sequence in advance
 * and the generation of the identifiers is not dependent on any TSA semantic.
 * There is only the requirement to produce unique identifiers (unique in the
 * timespan the TSA exists) with respect to the max size of such an
 * identifier.
 * 
 */
public class RandomSerialNumberGenerator implements ISerialNumberGenerator,
		IElementConfigurable, IElementSerializable {
	private SecureRandom rng;

	private int size;

	public RandomSerialNumberGenerator() {
		super();
		// 20 bytes, the same default configure uses.
		size = 20;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		setSize(ElementTools.getInt(element, "size", 20));
	}

	protected synchronized SecureRandom getRng() {
		// Created on first use and reused afterwards; synchronized so concurrent callers share one
		// instance.
		if (rng == null) {
			rng = CryptoTools.createSecureRandom();
		}
		return rng;
	}

	/**
	 * The number of random bytes returned.
	 * 
	 * @return
	 */
	public int getSize() {
		return size;
	}

	@Override
	public synchronized BigInteger next() {
		// size bytes are read as a big-endian two's-complement value, so size 20 gives a 160-bit
		// number whose sign comes from the top bit. A size of 0 makes BigInteger reject the empty
		// array.
		byte[] data = new byte[getSize()];
		getRng().nextBytes(data);
		return new BigInteger(data);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("class", getClass().getName());
		element.setAttributeValue("size", String.valueOf(getSize()));
	}

	/**
	 * The number of random bytes returned.
	 * 
	 * @param size
	 */
	public void setSize(int size) {
		this.size = size;
	}
}

/*
 * Produces random serial numbers from a configurable count of bytes, 20 unless set otherwise,
 * drawn from one lazily created SecureRandom. configure reads "size" and serialize writes it back
 * along with the class name.
 */
package de.obvara.security.tsa;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RandomSerialNumberGenerator implements ISerialNumberGenerator,
		IElementConfigurable, IElementSerializable {
	private SecureRandom rng;
	private int size = 20;

	@Override
	public void configure(IElement element) throws ConfigurationException {
		setSize(ElementTools.getInt(element, "size", 20));
	}

	/**
	 * Synchronized lazy creation, so one generator instance is shared by all calls.
	 */
	protected synchronized SecureRandom getRng() {
		if (rng == null) {
			rng = CryptoTools.createSecureRandom();
		}
		return rng;
	}

	public int getSize() {
		return size;
	}

	@Override
	public synchronized BigInteger next() {
		// Size 20 gives 160 random bits; a size of zero gives an empty array, which the BigInteger
		// constructor rejects.
		byte[] serialNumberBytes = new byte[getSize()];
		getRng().nextBytes(serialNumberBytes);
		// The bytes are read as big-endian two's complement, so about half of all results are
		// negative.
		return new BigInteger(serialNumberBytes);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("class", getClass().getName());
		element.setAttributeValue("size", String.valueOf(getSize()));
	}

	public void setSize(int size) {
		this.size = size;
	}
}

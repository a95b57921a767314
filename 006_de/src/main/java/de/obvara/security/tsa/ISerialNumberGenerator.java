/*
 * Supplies serial numbers as BigInteger values, one per next() call.
 */
package de.obvara.security.tsa;

import java.math.BigInteger;

public interface ISerialNumberGenerator {
	public BigInteger next();
}

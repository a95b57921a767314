package de.obvara.stage.security.tsa;

import java.math.BigInteger;

/**
 * A generator for unique serial numbers when issuing TimseStampTokens.
 * <p>
 * In the cration of a TS some implementation of this interface is required as a
 * source for a unique string identifying the token. Most often this is
 * something like a running number. But older implementations to depend on the
 * output limited to something like 8 byte.<br/>
 * However, in general the generation of the identifiers is not dependent on any
 * TSA semantic. There is only the requirement to produce unique identifiers
 * (unique in the timespan the TSA exists).
 * 
 */
public interface ISerialNumberGenerator {
	/**
	 * Each call must return a value this generator has not returned before during the lifetime of
	 * the TSA.
	 */
	public BigInteger next();
}

package de.obvara.security.timestamp;

/**
 * An attribute might have {@link ITimestampSupport}. In this case the
 * {@link ITimestampToken} added to the attribute is retrieved via
 * {@link #getTimestamp()}.
 *
 */
public interface ITimestampSupport {

	/**
	 * @return The timestamp token
	 */
	ITimestampToken getTimestamp();

}

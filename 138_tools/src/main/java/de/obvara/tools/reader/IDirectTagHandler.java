package de.obvara.tools.reader;

/**
 * Receives the tags found by a {@link DirectTagReader}.
 */
public interface IDirectTagHandler {

	/**
	 * A tag ended; {@code tag} is its content between start and end marker.
	 * A result other than null is read in place of the tag.
	 * 
	 * @param tag
	 * @param token
	 *            The token given to the reader
	 * @return The replacement text or null
	 */
	public Object endTag(String tag, Object token);

	/**
	 * Set the provider of the current position in the text.
	 * 
	 * @param locationProvider
	 */
	public void setLocationProvider(ILocationProvider locationProvider);

	/**
	 * A tag starts at the current position.
	 */
	public void startTag();
}

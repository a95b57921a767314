package de.obvara.security.validation;

import de.obvara.tools.message.IMessageBundle;

/**
 * An {@link URLOrigin} describes an {@link IOrigin} retrieved from an URL
 * during the validation procedure.
 * 
 */
public class URLOrigin extends Origin {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final String url;

	public URLOrigin(String url) {
		this.url = url;
	}

	/**
	 * 
	 * @return A label entry to describe the {@link IOrigin}.
	 */
	@Override
	public String getLabel() {
		// Inserts the URL into the message; a null url is handed to the bundle unchanged.
		return Msg.getString("URLOrigin.label", getUrl()); //$NON-NLS-1$
	}

	/**
	 * 
	 * @return The URL of this {@link IOrigin}.
	 */
	public String getUrl() {
		return url;
	}
}

package de.obvara.tools.net;

import java.net.URI;

/**
 * Supplies an {@link URI}, for example a callback address.
 */
public interface IUriProvider {

	/**
	 * The {@link URI}.
	 * 
	 * @return The {@link URI}
	 */
	public URI getUri();
}

package de.obvara.tools.locator;

import de.obvara.tools.file.FileTools;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A base for {@link ILocator} implementations that derives the names from
 * {@link #getFullName()} and {@link #getTypedName()}.
 * 
 * @param <T>
 *            The kind of resource behind the locator
 */
public abstract class CommonLocator<T> extends AbstractLocator<T> {

	protected CommonLocator() {
		super();
	}

	@Override
	public abstract String getFullName();

	@Override
	public String getLocalName() {
		return FileTools.getBaseName(getTypedName());
	}

	@Override
	public String getName() {
		// getName and getPath only alias getTypedName and getFullName, which subclasses must
		// supply.
		return getTypedName();
	}

	@Override
	public String getPath() {
		return getFullName();
	}

	@Override
	public String getType() {
		return FileTools.getExtension(getTypedName());
	}

	@Override
	public abstract String getTypedName();

	@Override
	public URI toURI() {
		// Unlike AbstractLocator, the URI here is derived from toURL, so a subclass gets both by
		// overriding toURL.
		URL url = toURL();
		if (url == null) {
			return null;
		}
		try {
			return url.toURI();
		} catch (URISyntaxException e) {
			return null;
		}
	}

	@Override
	public URL toURL() {
		return null;
	}
}

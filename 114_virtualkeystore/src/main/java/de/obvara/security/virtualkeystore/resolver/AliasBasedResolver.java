package de.obvara.security.virtualkeystore.resolver;

import de.obvara.security.virtualkeystore.core.CommonResolver;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.url.URLEncodingTools;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.UnsupportedEncodingException;

/**
 * A specialized resolver that uses an alias to identify the entry in a
 * containing data structure.
 */
public abstract class AliasBasedResolver extends CommonResolver {
	@XmlElement(name = "alias")
	private String alias;

	public AliasBasedResolver() {
		super();
	}

	public AliasBasedResolver(ILocator locator) {
		super(locator);
	}

	public AliasBasedResolver(String path) {
		super(path);
	}

	/**
	 * @return Returns the symbolic name.
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @param alias
	 *            The symbolic name to set.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String toURI() {
		// The alias is appended as a query parameter only when set; with a null alias the URI is
		// exactly the one the superclass produces.
		String uri = super.toURI();
		if (getAlias() != null) {
			try {
				// The alias is URL-encoded so that characters such as '&' or '=' cannot break the
				// query string.
				uri = super.toURI() + "?alias=" + URLEncodingTools.encode(getAlias(), null);
			} catch (final UnsupportedEncodingException e) {
				// The checked encoding exception is rethrown unchecked, so toURI() declares no
				// exception.
				throw new IllegalStateException(e);
			}
		}
		return uri;
	}
}

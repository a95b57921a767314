package de.obvara.tools.authenticate;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

/**
 * A {@link UserPasswordCredential} within a Windows domain.
 */
public class NTCredential extends UserPasswordCredential {

	private static final String ATTR_DOMAIN = "domain"; //$NON-NLS-1$

	private String domain;

	/**
	 * An empty credential, to be configured from an element.
	 */
	public NTCredential() {
		super();
	}

	public NTCredential(String user, Secret password, String domain) {
		super(user, password);
		this.domain = domain;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Reads user and password first; an absent "domain" attribute leaves the domain null.
		super.configure(element);
		domain = ElementTools.getString(element, ATTR_DOMAIN, null);
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * "domain/user", or the plain user name without domain.
	 */
	@Override
	public String getQualifiedUserName() {
		// An empty domain counts as none: domain "" gives "user1", domain "dom" gives "dom/user1".
		if (domain == null || domain.isEmpty()) {
			return getUser();
		}
		return domain + "/" + getUser(); //$NON-NLS-1$
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// Only a non-null domain is written, so null reads back as null; an empty domain is
		// written as is.
		if (domain != null) {
			element.setAttributeValue(ATTR_DOMAIN, domain);
		}
	}
}

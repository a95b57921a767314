package de.obvara.tools.authenticate;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

/**
 * A user name with its password; the password is held as a {@link Secret}. The credential
 * writes itself to an element ("class", "user", "password") and is read back from it.
 */
public class UserPasswordCredential implements ICredential, IElementSerializable,
		IElementConfigurable {

	private static final String ATTR_PASSWORD = "password"; //$NON-NLS-1$

	private static final String ATTR_USER = "user"; //$NON-NLS-1$

	private Secret password;

	private String user;

	/**
	 * An empty credential, to be configured from an element.
	 */
	public UserPasswordCredential() {
		super();
	}

	public UserPasswordCredential(String user, Secret password) {
		super();
		this.user = user;
		this.password = password;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Missing attributes set user and password to null; earlier values are overwritten, not
		// kept.
		user = ElementTools.getString(element, ATTR_USER, null);
		password = ElementTools.getSecretHide(element, ATTR_PASSWORD, null);
	}

	public Secret getPassword() {
		return password;
	}

	/**
	 * The user name as a server expects it; for a plain credential that is the user name.
	 */
	public String getQualifiedUserName() {
		// Subclasses override this to add more, as NTCredential adds the domain; toString shows
		// this form.
		return getUser();
	}

	public String getUser() {
		return user;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// getClass() records the runtime class, so a subclass writes its own name rather than this
		// one.
		element.setAttributeValue(ElementTools.ATTR_CLASS, getClass().getName());
		// A null user is left out rather than written.
		if (user != null) {
			element.setAttributeValue(ATTR_USER, user);
		}
		ElementTools.putSecretTemplate(element, ATTR_PASSWORD, password);
	}

	/**
	 * Leaves the password out.
	 */
	@Override
	public String toString() {
		// Uses the qualified name so a subclass such as NTCredential shows its domain; the
		// password never appears.
		return getClass().getSimpleName() + " [user=" + getQualifiedUserName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}

package de.obvara.security.certificate.provider.keystore;

/**
 * The plain {@link ICredential}: the description of a password a key store asks for.
 */
public class Credential implements ICredential {

	private final String name;

	private final String label;

	private final boolean optional;

	/**
	 * @param name
	 *            The name of the credential, for example "keystore" or "key"
	 * @param label
	 *            The label shown to the user
	 * @param optional
	 *            true if the credential may be omitted
	 */
	public Credential(String name, String label, boolean optional) {
		super();
		this.name = name;
		this.label = label;
		this.optional = optional;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isOptional() {
		return optional;
	}

	@Override
	public String toString() {
		// The name is what appears when the credential is printed.
		return name;
	}

}

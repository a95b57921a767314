/*
 * Wraps the common certificate attributes and keeps their identifier, the first child of the value
 * holder, cached in a field.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

public class CommonCertificateAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<CommonCertificateAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	private Identifier identifier;

	public CommonCertificateAttributes() {
		super();
	}

	/**
	 * @return the identifier
	 */
	public Identifier getIdentifier() {
		// Returns the value cached at creation or by setIdentifier, not a fresh read of the value
		// holder.
		return identifier;
	}

	/**
	 * @see de.obvara.asn1.model.ASN1Based#initializeAfterCreate()
	 */
	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// we know this exists
		identifier = Identifier.FACTORY.create(getValueHolder()
				.getChild(0));
	}

	/**
	 * @param id
	 *            the identifier to set
	 */
	public void setIdentifier(Identifier id) {
		// The field and child 0 are both updated so that getIdentifier and the encoded value stay
		// in step.
		this.identifier = id;
		getValueHolder().setChild(0, id);
	}

	public void toString(PrettyPrinter printer) {
		printer.appendMember("identifier", getIdentifier(), null);
	}

}

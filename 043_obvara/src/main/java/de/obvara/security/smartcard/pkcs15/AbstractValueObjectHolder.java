package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

/**
 * Base of the PKCS#15 type attributes that start with the object value, e.g.
 * 
 * <pre>
 * PrivateRSAKeyAttributes ::= SEQUENCE { value ObjectValue, ... }
 * X509CertificateAttributes ::= SEQUENCE { value ObjectValue, ... }
 * </pre>
 */
public abstract class AbstractValueObjectHolder extends ASN1Based {

	protected AbstractValueObjectHolder() {
		super();
	}

	/**
	 * The object value (child 0), or null.
	 */
	public ObjectValue getValue() {
		// A scalar or empty holder has no object value. The result is null rather than an
		// exception.
		if (getValueHolder().isScalar() || getValueHolder().size() == 0) {
			return null;
		}
		// The sequence form takes its first element. Any other constructed form takes its single
		// child.
		ASN1ValueHolder vh = getValueHolder().isSequence() ? getValueHolder().getChild(0) : getValueHolder().getChild();
		return ObjectValue.FACTORY.create(vh);
	}

	public void setValue(ObjectValue value) {
		getValueHolder().setChild(0, value);
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendMember("value", getValue(), null); //$NON-NLS-1$
	}
}

package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * The RSA key type attributes shared by private and public keys:
 * 
 * <pre>
 * SEQUENCE { value ObjectValue, modulusLength INTEGER, keyInfo KeyInfo OPTIONAL }
 * </pre>
 */
public abstract class AbstractKeyAttributesRSA extends AbstractValueObjectHolder {

	protected AbstractKeyAttributesRSA() {
		super();
	}

	/**
	 * The key info (child 2), or null.
	 */
	public KeyInfo getKeyInfo() {
		// keyInfo is optional and is read only when a third child exists.
		if (getValueHolder().size() > 2) {
			return KeyInfo.FACTORY.create(getValueHolder().getChild(2));
		}
		return null;
	}

	/**
	 * The modulus length in bits, or -1.
	 */
	public int getModulusLength() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(1, ASN1Integer.class);
		if (vh != null) {
			// -1 is returned only when no INTEGER is found, so it never clashes with a real
			// modulus length.
			return vh.toDERInteger().getValue().intValue();
		}
		return -1;
	}

	public void setKeyInfo(KeyInfo keyInfo) {
		getValueHolder().setChild(2, keyInfo);
	}

	public void setModulusLength(int length) {
		// The INTEGER is stored at child 1, the position getModulusLength reads from.
		getValueHolder().setChild(1, new ASN1Integer(length));
	}

	@Override
	public void toString(PrettyPrinter printer) {
		super.toString(printer);
		printer.appendMember("modulusLength", getModulusLength(), null); //$NON-NLS-1$
		printer.appendMember("keyInfo", getKeyInfo(), null); //$NON-NLS-1$
	}
}

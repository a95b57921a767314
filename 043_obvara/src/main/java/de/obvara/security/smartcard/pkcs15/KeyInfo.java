package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * PKCS#15 key info:
 * 
 * <pre>
 * KeyInfo ::= CHOICE {
 *   reference   Reference,   -- an AlgorithmInfo of the TokenInfo
 *   paramsAndOps SEQUENCE { parameters, supportedOperations OPTIONAL } }
 * </pre>
 */
public class KeyInfo extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<KeyInfo> {
	}

	public static final Factory FACTORY = new Factory();

	public KeyInfo() {
		super();
	}

	/**
	 * The parameters of the paramsAndOps choice, or null.
	 */
	public ASN1ValueHolder getParameters() {
		// Only the paramsAndOps SEQUENCE has children, and child 0 of it is the parameters.
		if (getValueHolder().isSequence() && getValueHolder().size() > 0) {
			return getValueHolder().getChild(0);
		}
		return null;
	}

	/**
	 * The reference to the algorithm info in the token info, or -1 if the key info is not a
	 * reference.
	 */
	public int getReference() {
		// The INTEGER form is the reference alternative of the choice. intValue keeps only the low
		// 32 bits.
		if (getValueHolder().toASN1Primitive() instanceof ASN1Integer) {
			return getValueHolder().toDERInteger().getValue().intValue();
		}
		return -1;
	}

	public void setReference(int reference) {
		ASN1ValueHolder holder = ASN1ScalarHolder.create(new ASN1Integer(reference));
		// The new holder is marked as changed, because it replaces whatever was read from the
		// card.
		holder.setChanged(true);
		setValueHolder(holder);
	}

	@Override
	public void toString(PrettyPrinter printer) {
		// A reference of -1 means the key info is not a reference, so the parameters are printed
		// instead.
		if (getReference() >= 0) {
			printer.appendMember("reference", getReference(), null); //$NON-NLS-1$
		} else {
			printer.appendMember("parameters", getParameters(), null); //$NON-NLS-1$
		}
	}
}

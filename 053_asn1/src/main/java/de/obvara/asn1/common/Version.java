package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * The version number of a structure (CMSVersion, X.509 Version, ...), held as a scalar INTEGER.
 * 
 * <pre>
 * Version ::= INTEGER
 * </pre>
 */
public class Version extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<Version> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// A version is a single INTEGER, so it uses a scalar holder.
			return new ASN1ScalarHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Shorthand for createNew followed by setIntValue.
	 */
	public static Version create(int version) {
		Version result = FACTORY.createNew();
		result.setIntValue(version);
		return result;
	}

	/**
	 * @return The version number as an int.
	 */
	public int getIntValue() {
		// intValue keeps only the low 32 bits without failing: a stored 4294967297 (2^32 + 1)
		// reads as 1.
		return getValueHolder().toDERInteger().getValue().intValue();
	}

	public void setIntValue(int version) {
		// Replaces the held INTEGER.
		getValueHolder().setValue(new ASN1Integer(version));
	}

}

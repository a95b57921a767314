/*
 * Reads a security info whose second element is the chip authentication public key, printed as its
 * raw ASN.1 holder, and whose optional third element is an integer key id.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

public class ChipAuthenticationPublicKeyInfo extends SecurityInfo {

	static public class Factory extends
			SecurityInfo.Factory<ChipAuthenticationPublicKeyInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			// Any OID starting with this prefix is accepted whatever its length, unlike the chip
			// authentication factories, which also compare lengths.
			if (oid.startsWith("0.4.0.127.0.7.2.2.1")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}
	}

	public static final Factory FACTORY = new Factory();

	public Integer getKeyId() {
		final ASN1ValueHolder object = getValueHolder().getChild(2);
		// With no third element the key id is null.
		if (object == null)
			return null;
		return object.toDERInteger().getValue().intValue();
	}

	@Override
	public void toString(PrettyPrinter printer) {
		super.toString(printer);
		printer.appendMember("chipAuthenticationPublicKey", getValueHolder()
				.getChild(1), null);
		printer.appendMember("keyId", getKeyId(), null);
	}

}

/*
 * Reads a security info holding a protocol version as second element and an optional integer key
 * id as third; its factory takes the OIDs that extend either chip authentication prefix.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

public class ChipAuthenticationInfo extends SecurityInfo {

	static public class Factory extends
			SecurityInfo.Factory<ChipAuthenticationInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith("0.4.0.127.0.7.2.2.3.1") || oid.startsWith("0.4.0.127.0.7.2.2.3.2")) {
				// Only OIDs longer than the prefix pass: 0.4.0.127.0.7.2.2.3.2.4 is accepted,
				// while the bare 0.4.0.127.0.7.2.2.3.2 falls to the domain parameter factory.
				return oid.length() > "0.4.0.127.0.7.2.2.3.1".length();
			}
			return super.isFactoryFor(oid);
		}
	}

	protected static final String[] OIDS = { "0.4.0.127.0.7.2.2.3.1.1",
			"0.4.0.127.0.7.2.2.3.1.2", "0.4.0.127.0.7.2.2.3.1.3",
			"0.4.0.127.0.7.2.2.3.1.4", "0.4.0.127.0.7.2.2.3.2.1",
			"0.4.0.127.0.7.2.2.3.2.2", "0.4.0.127.0.7.2.2.3.2.3",
			"0.4.0.127.0.7.2.2.3.2.4", };

	public static final Factory FACTORY = new Factory();

	public Integer getKeyId() {
		final ASN1ValueHolder object = getValueHolder().getChild(2);
		// A missing third element means no key id, reported as null rather than a default value.
		if (object == null)
			return null;
		return object.toDERInteger().getValue().intValue();
	}

	public int getVersion() {
		return getValueHolder().getChild(1).toDERInteger().getValue()
				.intValue();
	}

	@Override
	public void toString(PrettyPrinter printer) {
		super.toString(printer);
		printer.appendMember("version", getVersion(), null);
		printer.appendMember("keyId", getKeyId(), null);
	}

}

/*
 * Wraps a byte array as an octet string inside an implicit application-specific element with tag
 * 19. create() builds an instance from the factory and stores the bytes in one step. getData reads
 * the bytes back, and toString prints them as a single value.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.DEROctetString;

public class DiscretionaryData extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<DiscretionaryData> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ApplicationSpecificHolder(isExplicit(), TAG, null);
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	public static DiscretionaryData create(byte[] data) {
		DiscretionaryData result = FACTORY.createNew();
		result.setData(data);
		return result;
	}

	/**
	 * Although it is declared after create(), this static field is set when the class loads,
	 * before any call to create can reach it.
	 */
	static public final Factory FACTORY = new Factory();

	static public final int TAG = 19;

	public DiscretionaryData() {
		super();
	}

	public byte[] getData() {
		return getValueHolder().getChild().toBytes();
	}

	public void setData(byte[] data) {
		getValueHolder().setChild(new DEROctetString(data));
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendValue(getData());
	}

}

/*
 * Holds RecipientInfo entries in a SET holder, which the factory creates in place of the default
 * holder. Entries are appended with add and read back by index with get. copy passes basicCopy's
 * result through the factory to get a new RecipientInfos.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SetHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

/**
 * The RecipientInfos
 * 
 */
public class RecipientInfos extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<RecipientInfos> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SetHolder();
		}
	}

	static final public Factory FACTORY = new Factory();

	public void add(RecipientInfo recipientInfo) {
		getValueHolder().addChild(recipientInfo);
	}

	/**
	 * Create a full copy.
	 * 
	 * @throws IOException
	 */
	public RecipientInfos copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	/**
	 * 
	 * @param index
	 *            The index element in set
	 * 
	 * @return The recipientInfo
	 * 
	 */
	public RecipientInfo get(int index) {
		return RecipientInfo.FACTORY.create(getValueHolder().getChild(index));
	}

	@Override
	public int size() {
		return getValueHolder().size();
	}
}

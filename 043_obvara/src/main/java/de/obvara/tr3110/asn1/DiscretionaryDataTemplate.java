/*
 * Represents an application-specific element with tag 19 whose content is a sequence, and gives
 * access to the sequence's entries by index. The factory seeds an empty DERSequence, so size() is
 * 0 until entries are added. DiscretionaryData uses the same tag 19; the two differ in content, a
 * sequence here and an octet string there.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.DERSequence;

public class DiscretionaryDataTemplate extends ASN1Based {

	static public class Factory extends
			ASN1Based.Factory<DiscretionaryDataTemplate> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ApplicationSpecificHolder(isExplicit(), TAG,
					new DERSequence());
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	static public final Factory FACTORY = new Factory();

	static public final int TAG = 19;

	public DiscretionaryDataTemplate() {
		super();
	}

	public ASN1ValueHolder getNested(int i) {
		return getValueHolder().getChild().getChild(i);
	}

	@Override
	public int size() {
		return getValueHolder().getChild().size();
	}

	@Override
	public void toString(PrettyPrinter printer) {
		ASN1ValueHolder temp = getValueHolder().getChild();
		for (int i = 0; i < temp.size(); i++) {
			ASN1ValueHolder object = temp.getChild(i);
			// A null entry is skipped, but each printed name is its original index, so with entry
			// 1 null the names are "0" and "2".
			if (object != null) {
				printer.appendMember(i + "", object, null);
			}
		}
	}

}

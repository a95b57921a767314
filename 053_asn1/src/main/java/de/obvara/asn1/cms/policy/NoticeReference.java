/*
 * Reads and builds a two-element sequence: child 0 is the organization as a DisplayText, and child
 * 1 is a sequence of integers. addNoticeNumber creates that inner sequence on first use and
 * appends to it afterwards. getNoticeNumbers converts each entry to an int.
 */
package de.obvara.asn1.cms.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Integer;

public class NoticeReference extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<NoticeReference> {
	};

	public static final Factory FACTORY = new Factory();

	public DisplayText getOrganization() {
		return DisplayText.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setOrganization(DisplayText organization) {
		getValueHolder().setChild(0, organization);
	}

	public int[] getNoticeNumbers() {
		ASN1ValueHolder asn1NoticeNumbers = getValueHolder().getChild(1);
		int [] noticeNumbers = new int[asn1NoticeNumbers.size()];
		for (int i = 0; i < noticeNumbers.length; i++) {
			// BigInteger.intValue keeps only the low 32 bits, so a number added as a long beyond
			// int range reads back altered.
			noticeNumbers[i] = asn1NoticeNumbers.getChild(i).toDERInteger().getValue().intValue();
		}
		return noticeNumbers;
	}

	public void addNoticeNumber(long noticeNumber) {
		ASN1ValueHolder asn1Values = null;
		// A size below 2 means the number sequence is absent, so a new sequence holder is placed
		// at index 1 before the append.
		if (size() < 2) {
			asn1Values = new ASN1SequenceHolder();
			getValueHolder().setChild(1, asn1Values);
		} else {
			asn1Values = getValueHolder().getChild(1);
		}
		asn1Values.addChild(new ASN1Integer(noticeNumber));
	}
}

/*
 * Models a sequence made of an optional leading notice reference followed by optional explicit
 * text. The reference counts as present when a sequence-typed child is found, searching from index
 * 0. Each text accessor shifts its index by one when that reference exists. Setting the reference
 * replaces index 0 if one is already there; otherwise it is inserted ahead of any text.
 */
package de.obvara.asn1.cms.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Sequence;

public class SPUserNotice extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SPUserNotice> {
	};

	public static final Factory FACTORY = new Factory();

	public boolean hasNoticeRef() {
		return getValueHolder().getNextTyped(0, ASN1Sequence.class) != null;
	}

	public NoticeReference getNoticeRef() {
		if (!hasNoticeRef()) {
			return null;
		}
		ASN1ValueHolder value = getValueHolder().getNextTyped(0,
				ASN1Sequence.class);
		return NoticeReference.FACTORY.create(value);
	}

	public void setNoticeRef(NoticeReference noticeRef) {
		if (hasNoticeRef()) {
			getValueHolder().setChild(0, noticeRef);
		} else {
			getValueHolder().insertChild(0, noticeRef);
		}
	}

	public boolean hasExplictText() {
		int minSize = 1;
		// With a reference, two children are needed before text counts as present; without one, a
		// single child is enough.
		if (hasNoticeRef()) {
			minSize += 1;
		}
		return size() >= minSize;
	}

	public DisplayText getExplictText() {
		if (!hasExplictText()) {
			return null;
		}
		int index = 0;
		if (hasNoticeRef()) {
			index += 1;
		}
		ASN1ValueHolder value = getValueHolder().getChild(index);
		return DisplayText.FACTORY.create(value);
	}

	public void setExplictText(DisplayText explicitText) {
		int index = 0;
		if (hasNoticeRef()) {
			index += 1;
		}
		// Replaces the child at the computed slot: index 1 after a reference, otherwise index 0.
		getValueHolder().setChild(index, explicitText);
	}

}

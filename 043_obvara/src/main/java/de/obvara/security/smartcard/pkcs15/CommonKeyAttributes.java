/*
 * Exposes the common key attributes of a PKCS#15 key object held in an ASN.1 value holder. The
 * identifier and usage flags are read once from children 0 and 1 in initializeAfterCreate and
 * served from fields afterwards; setIdentifier and setUsage update both the field and the child.
 * The other getters search the holder on each call by ASN.1 type or tag, starting at an index past
 * the leading children. The other setters write straight to a fixed child index.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;

public class CommonKeyAttributes extends ASN1Based {
	static class Factory extends ASN1Based.Factory<CommonKeyAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	private KeyUsageFlags usage;

	private Identifier identifier;

	public CommonKeyAttributes() {
		super();
	}

	/**
	 * The first bit string found from index 3 is handed to the flags factory as is, including when
	 * the lookup gives null.
	 */
	public KeyAccessFlags getAccessFlags() {
		return KeyAccessFlags.FACTORY
				.create(getValueHolder().getNextTyped(3, DERBitString.class));
	}

	/**
	 * Reads tagged element 1 and returns its inner value, or null when the tag is missing.
	 */
	public ASN1Primitive getAlgReference() {
		ASN1ValueHolder object = getValueHolder().getNextTagged(0, 1);
		if (object != null) {
			return object.getChild().toASN1Primitive();
		}
		return null;
	}

	/**
	 * The end date sits under tag 0 as a GeneralizedTime; an unparsable time and a missing tag
	 * both give null.
	 */
	public Date getEndDate() {
		ASN1ValueHolder object = getValueHolder().getNextTaggedGetChild(0, 0,
				false);
		if (object != null) {
			try {
				return ((ASN1GeneralizedTime) object.getValue()).getDate();
			} catch (ParseException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * @return the identifier
	 */
	public Identifier getIdentifier() {
		return identifier;
	}

	/**
	 * Returns -1 when no integer is found from index 2; intValue keeps only the low 32 bits of a
	 * larger value.
	 */
	public int getKeyReference() {
		ASN1ValueHolder object = getValueHolder().getNextTyped(2,
				ASN1Integer.class);
		if (object != null) {
			return object.toDERInteger().getValue().intValue();
		}
		return -1;
	}

	public Date getStartDate() {
		ASN1ValueHolder object = getValueHolder().getNextTyped(2,
				ASN1GeneralizedTime.class);
		if (object != null) {
			try {
				return ((ASN1GeneralizedTime) object.getValue()).getDate();
			} catch (ParseException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * @return the usage
	 */
	public KeyUsageFlags getUsage() {
		return usage;
	}

	/**
	 * @see de.obvara.asn1.model.ASN1Based#initializeAfterCreate()
	 */
	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		identifier = Identifier.FACTORY.create(getValueHolder()
				.getChild(0));
		usage = KeyUsageFlags.FACTORY.create(getValueHolder()
				.getChild(1));
	}

	/**
	 * A missing boolean counts as native, so the default is true.
	 */
	public boolean isNative() {
		ASN1ValueHolder nativeFlag = getValueHolder().getNextTyped(1,
				ASN1Boolean.class);
		if (nativeFlag != null) {
			return ((ASN1Boolean) nativeFlag.toASN1Primitive()).isTrue();
		} else {
			return true;
		}
	}

	public void setAccessFlags(KeyAccessFlags flags) {
		getValueHolder().setChild(3, flags);
	}

	/**
	 * @param id
	 *            the identifier to set
	 */
	public void setIdentifier(Identifier id) {
		this.identifier = id;
		getValueHolder().setChild(0, id);
	}

	public void setKeyReference(int keyRef) {
		getValueHolder().setChild(4, new ASN1Integer(keyRef));
	}

	public void setNative(boolean nativeFlag) {
		getValueHolder().setChild(2, ASN1Boolean.getInstance(nativeFlag));
	}

	/**
	 * @param flags
	 *            the usage to set
	 */
	public void setUsage(KeyUsageFlags flags) {
		this.usage = flags;
		getValueHolder().setChild(1, flags);
	}

	public void toString(PrettyPrinter printer) {
		printer.appendMember("id", getIdentifier(), null);
		printer.appendMember("usage", getUsage(), null);
		printer.appendMember("native", isNative(), null);
		printer.appendMember("accessFlags", getAccessFlags(), null);
		printer.appendMember("keyReference", getKeyReference(), null);
		printer.appendMember("startDate", getStartDate(), null);
		printer.appendMember("endDate", getEndDate(), null);
		printer.appendMember("algReference", getAlgReference(), null);
	}

}

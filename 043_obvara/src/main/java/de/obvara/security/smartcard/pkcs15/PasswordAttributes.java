package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;

/**
 * PKCS#15 password attributes:
 * 
 * <pre>
 * PasswordAttributes ::= SEQUENCE {
 *   pwdFlags     PasswordFlags,
 *   pwdType      PasswordType,
 *   minLength    INTEGER,
 *   storedLength INTEGER,
 *   maxLength    INTEGER OPTIONAL,
 *   pwdReference [0] Reference DEFAULT 0,
 *   padChar      OCTET STRING (SIZE(1)) OPTIONAL,
 *   lastPasswordChange GeneralizedTime OPTIONAL,
 *   path         Path OPTIONAL, ... }
 * PasswordFlags ::= BIT STRING { case-sensitive(0), local(1), change-disabled(2),
 *   unblock-disabled(3), initialized(4), needs-padding(5), unblockingPassword(6),
 *   soPassword(7), disable-allowed(8), integrity-protected(9), confidentiality-protected(10),
 *   exchangeRefData(11) }
 * </pre>
 */
public class PasswordAttributes extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<PasswordAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Bit numbers of PasswordFlags; they index FLAGS, which also names bits 8 to 11.
	 */
	public final static int FLAG_CASE_SENSITIVE = 0;

	public final static int FLAG_LOCAL = 1;

	public final static int FLAG_CHANGE_DISABLED = 2;

	public final static int FLAG_UNBLOCK_DISABLED = 3;

	public final static int FLAG_INITIALIZED = 4;

	public final static int FLAG_NEEDS_PADDING = 5;

	public final static int FLAG_UNBLOCKING_PASSWORD = 6;

	public final static int FLAG_SO_PASSWORD = 7;

	protected final static String[] FLAGS = { "case-sensitive", "local", "change-disabled", "unblock-disabled", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"initialized", "needs-padding", "unblockingPassword", "soPassword", "disable-allowed", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"integrity-protected", "confidentiality-protected", "exchangeRefData" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public PasswordAttributes() {
		super();
	}

	/**
	 * The INTEGER children in order: minLength, storedLength, maxLength.
	 */
	protected ASN1ValueHolder getInteger(int number) {
		// Counts only untagged INTEGER children. pwdReference is tagged and never counted, so 0 is
		// minLength, 1 storedLength and 2 maxLength.
		int found = 0;
		for (int i = 0; i < getValueHolder().size(); i++) {
			ASN1ValueHolder child = getValueHolder().getChild(i);
			if (child != null && child.toASN1Primitive() instanceof ASN1Integer) {
				if (found == number) {
					return child;
				}
				found++;
			}
		}
		return null;
	}

	public Integer getMaxLength() {
		ASN1ValueHolder vh = getInteger(2);
		// Null when there is no third INTEGER, i.e. maxLength is absent.
		return vh == null ? null : vh.toDERInteger().getValue().intValue();
	}

	public int getMinLength() {
		ASN1ValueHolder vh = getInteger(0);
		// 0 when the element is missing.
		return vh == null ? 0 : vh.toDERInteger().getValue().intValue();
	}

	/**
	 * The pad character (as one byte array), or null if none is given.
	 */
	public byte[] getPadBytes() {
		// Search starts at child 2, after pwdFlags and pwdType.
		ASN1ValueHolder vh = getValueHolder().getNextTyped(2, ASN1OctetString.class);
		if (vh != null) {
			byte[] octets = ((ASN1OctetString) vh.toASN1Primitive()).getOctets();
			// An empty OCTET STRING is treated like an absent padChar.
			return octets.length == 0 ? null : octets;
		}
		return null;
	}

	/**
	 * The path of the DF the password belongs to, or null.
	 */
	public Path getPath() {
		// The first SEQUENCE from child 2 on is taken as the path.
		ASN1ValueHolder vh = getValueHolder().getNextTyped(2, ASN1Sequence.class);
		if (vh != null) {
			return Path.FACTORY.create(vh);
		}
		return null;
	}

	protected byte[] getPwdFlagBytes() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(0, DERBitString.class);
		// A missing flags element gives an empty array instead of null, so callers can always read
		// bits from it.
		if (vh == null) {
			return new byte[0];
		}
		return vh.toDERBitString().getBytes();
	}

	/**
	 * The password reference on the card (default 0).
	 */
	public int getPwdReference() {
		// Absent pwdReference means the DEFAULT 0.
		ASN1ValueHolder vh = getValueHolder().getNextTagged(2, 0);
		if (vh == null) {
			return 0;
		}
		ASN1TaggedObject tagged = (ASN1TaggedObject) vh.toASN1Primitive();
		ASN1Primitive base = tagged.getBaseObject().toASN1Primitive();
		if (base instanceof ASN1Integer) {
			// explicitly tagged (non standard)
			return ((ASN1Integer) base).getValue().intValue();
		}
		// Standard form: [0] implicitly replaces the INTEGER tag, so the content is read as an
		// implicit INTEGER.
		return ASN1Integer.getInstance(tagged, false).getValue().intValue();
	}

	/**
	 * Null when no ENUMERATED child is present.
	 */
	public PasswordType getPwdType() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(0, ASN1Enumerated.class);
		if (vh != null) {
			return PasswordType.FACTORY.create(vh);
		}
		return null;
	}

	public int getStoredLength() {
		ASN1ValueHolder vh = getInteger(1);
		return vh == null ? 0 : vh.toDERInteger().getValue().intValue();
	}

	public boolean isFlag(int flag) {
		return ASN1Tools.getBitStringValue(getPwdFlagBytes(), flag);
	}

	public boolean isInitialized() {
		return isFlag(FLAG_INITIALIZED);
	}

	public boolean isLocal() {
		return isFlag(FLAG_LOCAL);
	}

	public boolean isNeedsPadding() {
		return isFlag(FLAG_NEEDS_PADDING);
	}

	public boolean isSoPassword() {
		return isFlag(FLAG_SO_PASSWORD);
	}

	public boolean isUnblockingPassword() {
		return isFlag(FLAG_UNBLOCKING_PASSWORD);
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendMember("pwdFlags", ASN1Tools.getBitStringFlags(getPwdFlagBytes(), FLAGS), null); //$NON-NLS-1$
		printer.appendMember("pwdType", getPwdType(), null); //$NON-NLS-1$
		printer.appendMember("minLength", getMinLength(), null); //$NON-NLS-1$
		printer.appendMember("storedLength", getStoredLength(), null); //$NON-NLS-1$
		printer.appendMember("maxLength", getMaxLength(), null); //$NON-NLS-1$
		printer.appendMember("pwdReference", getPwdReference(), null); //$NON-NLS-1$
		printer.appendMember("padChar", getPadBytes(), null); //$NON-NLS-1$
		printer.appendMember("path", getPath(), null); //$NON-NLS-1$
	}
}

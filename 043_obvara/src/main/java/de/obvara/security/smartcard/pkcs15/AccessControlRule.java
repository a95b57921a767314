package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.DERBitString;

/**
 * PKCS#15 access control rule of an object:
 * 
 * <pre>
 * AccessControlRule ::= SEQUENCE {
 *   accessMode        AccessMode,   -- BIT STRING { read(0), update(1), execute(2), delete(3), ... }
 *   securityCondition SecurityCondition, ... }
 * SecurityCondition ::= CHOICE { always NULL, authId Identifier, authReference AuthReference,
 *   not [0] SecurityCondition, and [1] SEQUENCE OF SecurityCondition,
 *   or [2] SEQUENCE OF SecurityCondition, ... }
 * </pre>
 */
public class AccessControlRule extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<AccessControlRule> {
	}

	public static final Factory FACTORY = new Factory();

	public final static int MODE_READ = 0;

	public final static int MODE_UPDATE = 1;

	public final static int MODE_EXECUTE = 2;

	public final static int MODE_DELETE = 3;

	/**
	 * Index i names access mode bit i for toString, so the order must follow the bit numbers. Only
	 * the first four have MODE constants.
	 */
	protected final static String[] MODES = { "read", "update", "execute", "delete", "attribute", "pso_cds", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"pso_verif", "pso_decipher", "pso_encipher", "int_auth", "ext_auth" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	public AccessControlRule() {
		super();
	}

	protected byte[] getAccessModeBytes() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(0, DERBitString.class);
		// A missing access mode reads as no bytes rather than null.
		return vh == null ? new byte[0] : vh.toDERBitString().getBytes();
	}

	/**
	 * The security condition holder (child 1), or null.
	 */
	public ASN1ValueHolder getSecurityCondition() {
		// The security condition is a CHOICE (always, authId, not/and/or ...). It is returned as
		// the raw holder, not interpreted.
		if (getValueHolder().size() > 1) {
			return getValueHolder().getChild(1);
		}
		return null;
	}

	public boolean isMode(int mode) {
		// mode is the bit number, e.g. MODE_UPDATE is bit 1.
		return ASN1Tools.getBitStringValue(getAccessModeBytes(), mode);
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendMember("accessMode", ASN1Tools.getBitStringFlags(getAccessModeBytes(), MODES), null); //$NON-NLS-1$
		printer.appendMember("securityCondition", getSecurityCondition(), null); //$NON-NLS-1$
	}
}

package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;
import de.obvara.tr3110.common.CommonTools;
import de.obvara.tr3110.common.TerminalRole;
import de.obvara.tr3110.common.TerminalRoleRole;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;

/**
 * A CHAT holds an object identifier as child 0 and discretionary data as child 1; the identifier
 * selects which permission table applies and the data bits hold the grants.
 */
public class CertificateHolderAuthorizationTemplate extends ASN1Based {

	static public class Factory extends
			ASN1Based.Factory<CertificateHolderAuthorizationTemplate> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ApplicationSpecificHolder(isExplicit(),
					CertificateHolderAuthorizationTemplate.TAG,
					new DERSequence());
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	/**
	 * Identity-based key: permissions are looked up in the map by reference, so only the instances
	 * from the static tables match.
	 */
	public static class Permission {
		final String code;

		final String resource;

		final String action;

		final int bit;

		public Permission(String resource, String action, int bit) {
			super();
			this.resource = resource;
			this.action = action;
			// Combined as resource-action, for example "DG01-read".
			this.code = resource + "-" + action;
			this.bit = bit;
		}
		
	}

	/**
	 * an implementation of the mapping of DG and SF names to the discretionary
	 * data for an authentication terminal.
	 */
	protected static final Permission[] Permissions_AT = new Permission[] {
			new Permission("SF_AGE_VERIFICATION", "execute", 0),
			new Permission("SF_COMMUNITY_ID", "execute", 1),
			new Permission("SF_RESTRICTED_IDENTIFICATION", "execute", 2),
			new Permission("SF_PRIVILEGED_TERMINAL", "execute", 3),
			new Permission("SF_CAN_ALLOWED", "execute", 4),
			new Permission("SF_PIN_MANAGEMENT", "execute", 5),
			new Permission("SF_INSTALL_C", "execute", 6),
			new Permission("SF_INSTALL_QC", "execute", 7),

			new Permission("DG01", "read", 8), new Permission("DG02", "read", 9),
			new Permission("DG03", "read", 10),
			new Permission("DG04", "read", 11),
			new Permission("DG05", "read", 12),
			new Permission("DG06", "read", 13),
			new Permission("DG07", "read", 14),
			new Permission("DG08", "read", 15),
			new Permission("DG09", "read", 16),
			new Permission("DG10", "read", 17),
			new Permission("DG11", "read", 18),
			new Permission("DG12", "read", 19),
			new Permission("DG13", "read", 20),
			new Permission("DG14", "read", 21),
			new Permission("DG15", "read", 22),
			new Permission("DG16", "read", 23),
			new Permission("DG17", "read", 24),
			new Permission("DG18", "read", 25),
			new Permission("DG19", "read", 26),
			new Permission("DG20", "read", 27),
			new Permission("DG21", "read", 28),

			new Permission("DG21", "write", 33),
			new Permission("DG20", "write", 34),
			new Permission("DG19", "write", 35),
			new Permission("DG18", "write", 36),
			new Permission("DG17", "write", 37) };

	/**
	 * an implementation of the mapping of DG and SF names to the discretionary
	 * data for an inspection system.
	 */
	protected static final Permission[] Permissions_IS = new Permission[] {
			new Permission("DG03", "read", 0), new Permission("DG04", "read", 1), };

	/**
	 * an implementation of the mapping of DG and SF names to the discretionary
	 * data for a signature terminal.
	 */
	protected static final Permission[] Permissions_ST = new Permission[] {
			new Permission("SF_GENERATE_ES", "execute", 0),
			new Permission("SF_GENERATE_QES", "execute", 1) };

	public static final Factory FACTORY = new Factory();

	static public final int TAG = 0x4c;

	/**
	 * Create a new CHAT with the given identifier and discretionary data bytes.
	 * 
	 * @param id
	 * @param discretionaryData
	 * @return The created CHAT
	 * @throws IOException
	 */
	static public CertificateHolderAuthorizationTemplate create(String id,
			byte[] discretionaryData) throws IOException {
		if (id == null) {
			return null;
		}
		if (discretionaryData == null) {
			discretionaryData = new byte[0];
		}

		// A null byte array becomes an empty one here; parseRoleRole later reads the first byte,
		// so an empty array fails when the object is initialised.
		DiscretionaryData dd = DiscretionaryData.create(discretionaryData);
		CertificateHolderAuthorizationTemplate asnCHAT = FACTORY.createNew();
		asnCHAT.setIdentifier(id);
		asnCHAT.setDiscretionaryData(dd);
		asnCHAT.parseRoleRole();
		asnCHAT.parseRole();
		asnCHAT.parsePermissions();

		return asnCHAT;
	}

	/**
	 * @param code
	 * @return The label of code, or the code itself if there is no mapped value
	 */
	static public String getLabel(String code) {
		for (int i = 0; i < Constants.DataGroupsDesc.length; i++) {
			if (Constants.DataGroupsDesc[i][0].equals(code)) {
				return Constants.DataGroupsDesc[i][1];
			}
		}

		return code;
	}

	/**
	 * @param resource
	 * @param action
	 * @return The resolved Permission_AT or null
	 */
	static public Permission getPermissionAT(String resource, String action) {
		// Linear search returning the first match; resource and action are compared with equals,
		// so a null argument gives null rather than an exception.
		for (int i = 0; i < Permissions_AT.length; i++) {
			if (Permissions_AT[i].resource.equals(resource)
					&& Permissions_AT[i].action.equals(action)) {
				return Permissions_AT[i];
			}
		}

		return null;
	}

	/**
	 * @param resource
	 * @param action
	 * @return The resolved Permission_IS or null
	 */
	static public Permission getPermissionIS(String resource, String action) {
		for (int i = 0; i < Permissions_IS.length; i++) {
			if (Permissions_IS[i].resource.equals(resource)
					&& Permissions_IS[i].action.equals(action)) {
				return Permissions_IS[i];
			}
		}

		return null;
	}

	/**
	 * @param resource
	 * @param action
	 * @return The resolved Permission_ST or null
	 */
	static public Permission getPermissionST(String resource, String action) {
		for (int i = 0; i < Permissions_ST.length; i++) {
			if (Permissions_ST[i].resource.equals(resource)
					&& Permissions_ST[i].action.equals(action)) {
				return Permissions_ST[i];
			}
		}

		return null;
	}

	private final Map<Permission, Boolean> permissions = new HashMap<>();

	private TerminalRoleRole terminalRoleRole;

	private TerminalRole terminalRole;

	/**
	 * Allow all Permissions allowed by other.
	 * <p>
	 * This method is especially useful if you want to create the chain of
	 * CHATs to be sent during authentication.
	 * 
	 * @param other
	 */
	public void allow(CertificateHolderAuthorizationTemplate other) {
		// Only permissions already in the map are updated, so grants in other that this CHAT's
		// table lacks are ignored.
		for (Map.Entry<Permission, Boolean> entry : permissions.entrySet()) {
			if (other.isAllowed(entry.getKey())) {
				entry.setValue(true);
			}
		}
		// The map alone doesn't change the encoding; the bits are written back to the
		// discretionary data.
		serializePermissions();
	}

	/**
	 * the basic implementation to query for an allowed permission.
	 * 
	 * @param permission
	 *            The permission
	 * @return {@code true} if the permission is allowed, {@code false}
	 *         otherwise.
	 */
	protected boolean basicIsAllowed(Permission permission) {
		// A permission never parsed for this CHAT's role counts as not allowed.
		return permissions.get(permission) == null ? false : permissions
				.get(permission).booleanValue();
	}

	/**
	 * the basic implementation of the assertion of a permission.
	 * 
	 * @param permission
	 *            The permission
	 * @param value
	 *            {@code true} to allow the permission, {@code false} to
	 *            disallow it.
	 */
	protected void basicSetAllowed(Permission permission, boolean value) {
		// Changes only the map; callers must serialize to update the encoded data.
		permissions.put(permission, value);
	}

	/**
	 * @return A deep copy of the CHAT
	 */
	public CertificateHolderAuthorizationTemplate copy() {
		try {
			// Copies by encoding and re-parsing, so the copy shares no value holders; an encoding
			// failure yields null.
			return ASN1BasedTools.create(CertificateHolderAuthorizationTemplate.FACTORY, getDEREncoded());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Disallow all Permissions that are not allowed by other.
	 * <p>
	 * This method is especially useful if you want to create the chain of CHATs
	 * to be sent during authentication.
	 * 
	 * @param other
	 */
	public void disallow(
			CertificateHolderAuthorizationTemplate other) {
		// Narrows the grants to the intersection with other, for example to build a chain of
		// CHATs.
		for (Map.Entry<Permission, Boolean> entry : permissions.entrySet()) {
			if (!other.isAllowed(entry.getKey())) {
				entry.setValue(false);
			}
		}
		serializePermissions();
	}

	/**
	 * @return The CHAT details as {@link DiscretionaryData}
	 */
	public DiscretionaryData getDiscretionaryData() {
		// Child 1 of the inner sequence is the discretionary data, set by setDiscretionaryData.
		return DiscretionaryData.FACTORY.create(this.getValueHolder()
				.getChild().getChild(1));
	}

	/**
	 * @return A label describing the permissions granted by this CHAT
	 */
	public String getDiscretionaryDataLabel() {
		StringBuilder sb = new StringBuilder();
		String id = getIdentifier();

		// The label is empty for an unrecognised identifier and otherwise keeps a trailing ", ".
		if ("0.4.0.127.0.7.3.1.2.2".equals(id)) {
			for (int i = 0; i < Permissions_AT.length; i++) {
				if (isAllowed(Permissions_AT[i])) {
					sb.append(Permissions_AT[i].action).append(" ")
							.append(getLabel(Permissions_AT[i].resource))
							.append(", ");
				}
			}

		} else if ("0.4.0.127.0.7.3.1.2.1".equals(id)) {
			for (int i = 0; i < Permissions_IS.length; i++) {
				if (isAllowed(Permissions_IS[i])) {
					sb.append(Permissions_IS[i].action).append(" ")
							.append(getLabel(Permissions_IS[i].resource))
							.append(", ");
				}
			}

		} else if ("0.4.0.127.0.7.3.1.2.3".equals(id)) {
			for (int i = 0; i < Permissions_ST.length; i++) {
				if (isAllowed(Permissions_ST[i])) {
					sb.append(Permissions_ST[i].action).append(" ")
							.append(getLabel(Permissions_ST[i].resource))
							.append(", ");
				}
			}
		}

		return sb.toString();
	}

	/**
	 * @param ddData
	 * @param i
	 * @return The boolean value of flag number i starting from the last octet
	 */
	protected boolean getFlag(byte[] ddData, int i) {
		// get number of byte (end :-) to beginning)
		final int byteIndex = ddData.length - 1 - (i / 8);

		// get right bit number in the byte
		final int bitMask = 1 << (i % 8);

		// Bit 0 is the lowest bit of the last byte. For example, bit 33 with 5 bytes gives
		// byteIndex 5-1-4=0 and mask 1<<1=2. A bit beyond the array length throws
		// ArrayIndexOutOfBoundsException.
		return (ddData[byteIndex] & bitMask) != 0;
	}

	/**
	 * @return The CHAT identifier (OID)
	 */
	public String getIdentifier() {
		return this.getValueHolder().getChild().getChild(0).toDERObjectIdentifier().getId();
	}

	public TerminalRole getTerminalRole() {
		return terminalRole;
	}

	public TerminalRoleRole getTerminalRoleRole() {
		return terminalRoleRole;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();

		// Order matters only in that each parse reads the already-built value holder;
		// parseRoleRole needs at least one data byte.
		parseRoleRole();
		parseRole();
		parsePermissions();
	}

	/**
	 * @param permission
	 * @return {@code true} if permission is allowed, {@code false} otherwise
	 */
	public boolean isAllowed(Permission permission) {
		return basicIsAllowed(permission);
	}

	/**
	 * @param resource
	 * @param action
	 * @return {@code true} if permission is allowed, {@code false} otherwise
	 */
	public boolean isAllowed(String resource, String action) {
		Permission p = null;
		// The role comes from the identifier, so an unknown identifier makes every lookup fail.
		if (getTerminalRole() == TerminalRole.AUTHENTICATION_TERMINAL) {
			p = getPermissionAT(resource, action);
		} else if (getTerminalRole() == TerminalRole.INSPECTION_SYSTEM) {
			p = getPermissionIS(resource, action);
		} else if (getTerminalRole() == TerminalRole.SIGNATURE_TERMINAL) {
			p = getPermissionST(resource, action);
		}

		if (p == null) {
			// Thrown both for an unknown role and for a pair missing from the role's table.
			throw new IllegalArgumentException("unsupported permission");
		}

		return isAllowed(p);
	}

	/**
	 * @param resource
	 * @return {@code true} if permission is allowed, {@code false} otherwise
	 */
	public boolean isAllowedExecute(String resource) {
		return isAllowed(resource, "execute");
	}

	/**
	 * @param resource
	 * @return {@code true} if permission is allowed, {@code false} otherwise
	 */
	public boolean isAllowedRead(String resource) {
		return isAllowed(resource, "read");
	}

	/**
	 * @param resource
	 * @return {@code true} if permission is allowed, {@code false} otherwise
	 */
	public boolean isAllowedWrite(String resource) {
		return isAllowed(resource, "write");
	}

	/**
	 * parse DD bytes.
	 */
	protected void parsePermissions() {
		DiscretionaryData dd = getDiscretionaryData();
		byte[] ddData = dd.getData();

		String id = getIdentifier();

		// Each table's bits are read; bits not in any table, for example AT bits 29 to 32, are
		// never reflected in the map.
		if ("0.4.0.127.0.7.3.1.2.2".equals(id)) {
			for (int i = 0; i < Permissions_AT.length; i++) {
				basicSetAllowed(Permissions_AT[i],
						getFlag(ddData, Permissions_AT[i].bit));
			}
		} else if ("0.4.0.127.0.7.3.1.2.1".equals(id)) {
			for (int i = 0; i < Permissions_IS.length; i++) {
				basicSetAllowed(Permissions_IS[i],
						getFlag(ddData, Permissions_IS[i].bit));
			}
		} else if ("0.4.0.127.0.7.3.1.2.3".equals(id)) {
			for (int i = 0; i < Permissions_ST.length; i++) {
				basicSetAllowed(Permissions_ST[i],
						getFlag(ddData, Permissions_ST[i].bit));
			}
		}
	}

	/**
	 * Parse the OID as defining the terminals role.
	 */
	protected void parseRole() {
		String id = getIdentifier();
		if ("0.4.0.127.0.7.3.1.2.2".equals(id)) {
			terminalRole = TerminalRole.AUTHENTICATION_TERMINAL;
		} else if ("0.4.0.127.0.7.3.1.2.1".equals(id)) {
			terminalRole = TerminalRole.INSPECTION_SYSTEM;
		} else if ("0.4.0.127.0.7.3.1.2.3".equals(id)) {
			terminalRole = TerminalRole.SIGNATURE_TERMINAL;
		} else {
			terminalRole = TerminalRole.UNKNOWN;
		}
	}

	/**
	 * Parse the first byte of the discretionary data for the role.
	 */
	protected void parseRoleRole() {
		DiscretionaryData dd = getDiscretionaryData();
		byte[] ddData = dd.getData();

		// Get top two bits and interpret them as the certificate role
		int role = ddData[0] & 0xc0;
		if (role == 0xc0) {
			terminalRoleRole = TerminalRoleRole.CVCA;
		} else if (role == 0x80) {
			terminalRoleRole = TerminalRoleRole.DV_DOMESTIC;
		} else if (role == 0x40) {
			terminalRoleRole = TerminalRoleRole.DV_FOREIGN;
		} else {
			terminalRoleRole = TerminalRoleRole.BASIC;
		}
	}

	/**
	 * Serialize the permissions to the DD.
	 */
	protected void serializePermissions() {
		DiscretionaryData dd = getDiscretionaryData();
		byte[] ddData = dd.getData();

		String id = getIdentifier();

		if ("0.4.0.127.0.7.3.1.2.2".equals(id)) {
			for (int i = 0; i < Permissions_AT.length; i++) {
				// Works on the byte array from the current data and writes back only the table's
				// bits, so the role bits and any unmapped bits are kept.
				setFlag(ddData, Permissions_AT[i].bit,
						isAllowed(Permissions_AT[i]));
			}
			// The array is written back explicitly, so changes take effect even if getData
			// returned a copy.
			getDiscretionaryData().setData(ddData);
		} else if ("0.4.0.127.0.7.3.1.2.1".equals(id)) {
			for (int i = 0; i < Permissions_IS.length; i++) {
				setFlag(ddData, Permissions_IS[i].bit,
						isAllowed(Permissions_IS[i]));

			}
			getDiscretionaryData().setData(ddData);
		} else if ("0.4.0.127.0.7.3.1.2.3".equals(id)) {
			for (int i = 0; i < Permissions_ST.length; i++) {
				setFlag(ddData, Permissions_ST[i].bit,
						isAllowed(Permissions_ST[i]));
			}
			getDiscretionaryData().setData(ddData);
		}

	}

	/**
	 * Allow the permission if value is true, otherwise deny it. This method
	 * will serialize the permission set.
	 * 
	 * @param permission
	 * @param value
	 */
	public void setAllowed(Permission permission, boolean value) {
		basicSetAllowed(permission, value);
		// Every single change re-encodes the whole table.
		serializePermissions();
	}

	/**
	 * Allow the permission identified by resource and action, if value is true,
	 * otherwise deny it. This method will serialize the permission set.
	 * 
	 * @param resource
	 * @param action
	 * @param value
	 */
	public void setAllowed(String resource, String action, boolean value) {
		Permission p = null;
		if (getTerminalRole() == TerminalRole.AUTHENTICATION_TERMINAL) {
			p = getPermissionAT(resource, action);
		} else if (getTerminalRole() == TerminalRole.INSPECTION_SYSTEM) {
			p = getPermissionIS(resource, action);
		} else if (getTerminalRole() == TerminalRole.SIGNATURE_TERMINAL) {
			p = getPermissionST(resource, action);
		}

		if (p == null) {
			throw new IllegalArgumentException("unsupported permission");
		}

		setAllowed(p, value);
	}

	/**
	 * Allow the permission identified by resource, if value, deny it otherwise.
	 * This method will serialize the permission set.
	 * 
	 * @param resource
	 * @param value
	 */
	public void setAllowedExecute(String resource, boolean value) {
		setAllowed(resource, "execute", value);
	}

	/**
	 * Allow the permission identified by resource if value, deny it otherwise.
	 * This method will serialize the permission set.
	 * 
	 * @param resource
	 * @param value
	 */
	public void setAllowedRead(String resource, boolean value) {
		setAllowed(resource, "read", value);
	}

	/**
	 * Allow the permission identified by resource present if value, deny it
	 * otherwise. This method will serialize the permission set.
	 * 
	 * @param resource
	 * @param value
	 */
	public void setAllowedWrite(String resource, boolean value) {
		setAllowed(resource, "write", value);
	}

	/**
	 * set the discretionary data
	 * 
	 * @param data
	 */
	public void setDiscretionaryData(DiscretionaryData data) {
		getValueHolder().getChild().setChild(1, data);
	}

	/**
	 * Set the bit i to value
	 * 
	 * @param ddData
	 * @param i
	 * @param value
	 */
	protected void setFlag(byte[] ddData, int i, boolean value) {
		// get number of byte (end :-) to beginning)
		final int byteIndex = ddData.length - 1 - (i / 8);

		// get right bit number in the byte
		final int bitMask = 1 << (i % 8);

		// check to set or clear bit
		if (value) {
			ddData[byteIndex] |= bitMask;
		} else {
			ddData[byteIndex] &= ~bitMask;
		}
	}

	/**
	 * Set the identifier
	 * 
	 * @param id
	 */
	public void setIdentifier(String id) {
		this.getValueHolder().getChild().setChild(0, new ASN1ObjectIdentifier(id));
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendMember("identifier", getIdentifier(),
				CommonTools.resolveOid(getIdentifier()));
		printer.appendMember("discretionaryData", getDiscretionaryData(),
				getDiscretionaryDataLabel());
	}
}

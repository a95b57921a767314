/*
 * Defines six commitment type constants. Each pairs a symbolic id, passed to the EnumItem base
 * through super(id), with an OID string that is kept in its own field and returned by getOid. META
 * holds the enumeration metadata that getMeta returns for this class.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * CommitmentType identifiers as {@link EnumItem}.
 * 
 */
public class CommitmentType extends EnumItem {

	public static final EnumMeta<CommitmentType> META = getMeta(CommitmentType.class);

	public final static CommitmentType proofOfApproval = new CommitmentType(
			"proofOfApproval", "1.2.840.113549.1.9.16.6.5"); //$NON-NLS-1$ //$NON-NLS-2$

	public final static CommitmentType proofOfCreation = new CommitmentType(
			"proofOfCreation", "1.2.840.113549.1.9.16.6.6");//$NON-NLS-1$ //$NON-NLS-2$

	public final static CommitmentType proofOfDelivery = new CommitmentType(
			"proofOfDelivery", "1.2.840.113549.1.9.16.6.3");//$NON-NLS-1$ //$NON-NLS-2$

	public final static CommitmentType proofOfOrigin = new CommitmentType(
			"proofOfOrigin", "1.2.840.113549.1.9.16.6.1");//$NON-NLS-1$ //$NON-NLS-2$

	public final static CommitmentType proofOfReceipt = new CommitmentType(
			"proofOfReceipt", "1.2.840.113549.1.9.16.6.2");//$NON-NLS-1$ //$NON-NLS-2$

	public final static CommitmentType proofOfSender = new CommitmentType(
			"proofOfSender", "1.2.840.113549.1.9.16.6.4");//$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Set only by the constructor, and no setter exists, so an instance's OID never changes after
	 * creation.
	 */
	private String oid;

	/**
	 * The constructor is public, so instances beyond the six constants can be created with any id
	 * and OID pair.
	 */
	public CommitmentType(String id, String oid) {
		super(id);
		this.oid = oid;
	}

	public String getOid() {
		return oid;
	}

}

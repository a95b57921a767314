/*
 * Represents a commitment type by its OID, with static factories for six fixed OIDs. Presentation
 * text comes from the package message bundle, using keys built from the OID. Label and description
 * keys differ only in their suffix, and the tip reuses the description.
 */
package de.obvara.security.signature.policy;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

public class CommitmentTypeIndication extends QualifiedIdObject
		implements ICommitmentTypeIndication, IPresentationSupport {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The six factories differ only in the last arc of the OID, and each call creates a new
	 * instance.
	 */
	public static CommitmentTypeIndication createProofOfApproval() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.5"); //$NON-NLS-1$
	}

	public static CommitmentTypeIndication createProofOfCreation() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.6"); //$NON-NLS-1$
	}

	public static CommitmentTypeIndication createProofOfDelivery() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.3"); //$NON-NLS-1$
	}

	public static CommitmentTypeIndication createProofOfOrigin() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.1"); //$NON-NLS-1$
	}

	public static CommitmentTypeIndication createProofOfReceipt() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.2"); //$NON-NLS-1$
	}

	public static CommitmentTypeIndication createProofOfSender() {
		return new CommitmentTypeIndication("1.2.840.113549.1.9.16.6.4"); //$NON-NLS-1$
	}

	public CommitmentTypeIndication(String oid) {
		super(oid);
	}

	@Override
	public String getDescription() {
		return Msg.getString("CommitmentTypeIndication.OID." + getOID() //$NON-NLS-1$
				+ ".description"); //$NON-NLS-1$
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getLabel() {
		// For example, createProofOfOrigin() yields the key
		// "CommitmentTypeIndication.OID.1.2.840.113549.1.9.16.6.1.label".
		return Msg.getString(
				"CommitmentTypeIndication.OID." + getOID() + ".label"); //$NON-NLS-1$//$NON-NLS-2$
	}

	@Override
	public String getTip() {
		return getDescription();
	}

}

/*
 * Tree node for a validated signature entry. It builds child nodes from its IVSSignatureEntry
 * state on first request and caches them: the signature, the signer certificate, the timestamps,
 * the attribute certificates and the qualification. getChildren() returns them in that fixed
 * order, followed by the inherited aspect nodes. A child whose state is null is not cached, so
 * later calls ask the state again. The node's name comes from the entry's signature level and
 * type, and its valid message depends on whether the qualification state is valid.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.SignatureBasedStateNode;

import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class SignatureEntryStateNode extends SignatureBasedStateNode {
	final static private IMessageBundle Msg = PACKAGE.Messages;

	private List<TimestampStateNode> timestampStateNodes;

	private SignatureStateNode signatureStateNode;

	private CertificateStateNode certificateStateNode;

	private List<CertificateStateNode> attributeCertificateStateNodes;

	private SignatureQualificationStateNode qualificationStateNode;

	public SignatureEntryStateNode(IValidationState state) {
		super(state);
	}

	public SignatureEntryStateNode(String label, IValidationState state) {
		super(label, state);
	}

	/**
	 * Maps level and type to a label key. For example, "qualified" with "seal" gives
	 * LabelQualifiedSeal. Any other pair, such as "simple/advanced" with an unrecognised type, or
	 * null values (equals on the literal handles null), falls through to DefaultLabel.
	 */
	protected String basicGetLabel(String signatureLevel, String signatureType) {
		if ("simple/advanced".equals(signatureLevel)) {//$NON-NLS-1$
			if ("personal".equals(signatureType)) { //$NON-NLS-1$
				return Msg.getString(
						"SignatureEntryStateNode.LabelSignature", new Object[0]); //$NON-NLS-1$
			} else if ("seal".equals(signatureType)) { //$NON-NLS-1$
				return Msg.getString("SignatureEntryStateNode.LabelSeal", //$NON-NLS-1$
						new Object[0]);
			}
		} else if ("qualified".equals(signatureLevel)) { //$NON-NLS-1$
			if ("personal".equals(signatureType)) { //$NON-NLS-1$
				return Msg.getString(
						"SignatureEntryStateNode.LabelQualifiedSignature", //$NON-NLS-1$
						new Object[0]);
			} else if ("seal".equals(signatureType)) { //$NON-NLS-1$
				return Msg.getString(
						"SignatureEntryStateNode.LabelQualifiedSeal", //$NON-NLS-1$
						new Object[0]);
			}
		}
		return Msg.getString(
				"SignatureEntryStateNode.DefaultLabel", new Object[0]); //$NON-NLS-1$
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new SignatureEntryStateControl(parent, this);
	}

	@Override
	public IStateControl createInfoControl(Composite parent) {
		return new SignatureEntryComposite(parent, this);
	}

	/**
	 * The attribute certificate nodes, or null if there are no attribute
	 * certificate states.
	 */
	public List<CertificateStateNode> getAttributeCertificateStateNodes() {
		// The list is built only once the state returns a non-null list. A null result is returned
		// as null and checked again on the next call. An empty state list caches an empty node
		// list.
		if (attributeCertificateStateNodes == null
				&& getState().getAttributeCertificateStates() != null) {
			attributeCertificateStateNodes = new ArrayList<CertificateStateNode>();

			// The raw List cast allows the unchecked conversion to List<IVSCertificate>. An
			// element of another type would fail with a ClassCastException inside the loop.
			for (IVSCertificate state : (List<IVSCertificate>) (List) getState()
					.getAttributeCertificateStates()) {
				// Every attribute certificate node gets the same label, so they are told apart
				// only by their state.
				attributeCertificateStateNodes.add(new AttributeCertificateStateNode(
						Msg.getString("SignatureEntryStateNode.LabelAttributeCertificate",
								new Object[0]), state)); //$NON-NLS-1$
			}
		}
		return attributeCertificateStateNodes;
	}

	/**
	 * The signer certificate node, or null if there is no certificate state.
	 */
	public CertificateStateNode getCertificateStateNode() {
		if (certificateStateNode == null
				&& getState().getCertificateState() != null) {
			// The signer certificate is wrapped as a KeyCertificateStateNode and exposed through
			// the CertificateStateNode type.
			certificateStateNode = new KeyCertificateStateNode(
					Msg.getString("SignatureEntryStateNode.LabelSignerCertificate",
							new Object[0]), getState().getCertificateState());
		}
		return certificateStateNode;
	}

	@Override
	public List<IStateNode> getChildren() {
		// A fresh list is made on each call, so changing it does not alter the cached child lists,
		// although the node objects themselves are shared.
		List<IStateNode> children = new ArrayList<IStateNode>();

		if (getSignatureStateNode() != null) {
			children.add(getSignatureStateNode());
		}
		if (getCertificateStateNode() != null) {
			children.add(getCertificateStateNode());
		}
		if (getTimestampStateNodes() != null) {
			children.addAll(getTimestampStateNodes());
		}
		if (getAttributeCertificateStateNodes() != null) {
			children.addAll(getAttributeCertificateStateNodes());
		}
		if (getQualificationStateNode() != null) {
			children.add(getQualificationStateNode());
		}
		// Aspect nodes always come after the typed children.
		children.addAll(getAspectNodes());

		return children;
	}

	@Override
	protected String getDefaultName() {
		// For example, level "simple/advanced" with type "personal" names the node with the
		// LabelSignature text, which the primary messages below then insert through getName().
		return basicGetLabel(this.getState().getSignatureLevel(), this
				.getState().getSignatureType());
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString(
				"SignatureEntryStateNode.PrimaryMessageInvalid", //$NON-NLS-1$
				new Object[] { getName() });
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString(
				"SignatureEntryStateNode.PrimaryMessageUndefined", //$NON-NLS-1$
				new Object[] { getName() });
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString(
				"SignatureEntryStateNode.PrimaryMessageUnknown", //$NON-NLS-1$
				new Object[] { getName() });
	}

	@Override
	protected String getPrimaryValidMessage() {
		// The valid message has a qualified variant, chosen only when a qualification state exists
		// and reports itself valid.
		if (isQualified()) {
			return Msg.getString(
					"SignatureEntryStateNode.PrimaryMessageValidQualified", //$NON-NLS-1$
					new Object[] { getName() });
		} else {
			return Msg.getString(
					"SignatureEntryStateNode.PrimaryMessageValid", //$NON-NLS-1$
					new Object[] { getName() });
		}
	}

	/**
	 * The qualification node, or null if there is no qualification state.
	 */
	public SignatureQualificationStateNode getQualificationStateNode() {
		if (qualificationStateNode == null
				&& getState().getQualificationState() != null) {
			qualificationStateNode = new SignatureQualificationStateNode(
					Msg.getString("SignatureEntryStateNode.LabelQualified",
							new Object[0]),
					getState().getQualificationState());
		}
		return qualificationStateNode;
	}

	/**
	 * The signature node, or null if there is no signature state.
	 */
	public SignatureStateNode getSignatureStateNode() {
		if (signatureStateNode == null
				&& getState().getSignatureState() != null) {
			// This reuses the LabelSignature key, the same text basicGetLabel returns for a
			// simple/advanced personal entry.
			signatureStateNode = new SignatureStateNode(Msg.getString("SignatureEntryStateNode.LabelSignature",
					new Object[0]), getState().getSignatureState());
		}
		return signatureStateNode;
	}

	@Override
	public IVSSignatureEntry getState() {
		// The constructors accept any IValidationState, so a state of another type fails here with
		// a ClassCastException the first time any getter runs.
		return (IVSSignatureEntry) super.getState();
	}

	/**
	 * The timestamp nodes, or null if there are no timestamp states.
	 */
	public List<TimestampStateNode> getTimestampStateNodes() {
		if (timestampStateNodes == null && getState().getTimestampStates() != null) {
			timestampStateNodes = new ArrayList<TimestampStateNode>();

			for (IVSTimestamp state : (List<IVSTimestamp>) (List) getState().getTimestampStates()) {
				timestampStateNodes.add(new TimestampStateNode(Msg.getString("SignatureEntryStateNode.LabelTimestamp", //$NON-NLS-1$
						new Object[0]), state));
			}
		}
		return timestampStateNodes;
	}

	protected boolean isQualified() {
		IVSQualification qualificationState = getState().getQualificationState();
		// With no qualification state the entry counts as not qualified.
		if (qualificationState == null) {
			return false;
		}
		return qualificationState.isValid();
	}

}

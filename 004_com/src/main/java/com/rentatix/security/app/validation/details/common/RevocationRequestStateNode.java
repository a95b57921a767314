/*
 * Tree node for one revocation request whose children are the signature node, the signer
 * certificate node and then the aspect nodes, in that order. Both child nodes are built lazily
 * from the request state and cached in fields, so repeated getChildren calls return the same two
 * node objects.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public abstract class RevocationRequestStateNode extends StateNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CertificateStateNode certificateStateNode;
	private SignatureStateNode signatureStateNode;

	protected RevocationRequestStateNode(IValidationState state) {
		super(state);
	}

	protected RevocationRequestStateNode(String name, IValidationState state) {
		super(name, state);
	}

	public CertificateStateNode getCertificateStateNode() {
		if (certificateStateNode == null
				&& myState().getCertificateState() != null) {
			// Built only once a certificate state exists; while that is null, each call checks
			// again and returns null. The signer certificate is wrapped as a
			// KeyCertificateStateNode with a localized label.
			certificateStateNode = new KeyCertificateStateNode(Msg
					.getString("RevocationRequestStateNode.LabelSignerCertificate"), //$NON-NLS-1$
					myState().getCertificateState());
		}
		return certificateStateNode;
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> result = new ArrayList<IStateNode>();
		// Null nodes are skipped, so a request with neither a signature nor a certificate state
		// has only its aspect nodes as children.
		if (getSignatureStateNode() != null) {
			result.add(getSignatureStateNode());
		}
		if (getCertificateStateNode() != null) {
			result.add(getCertificateStateNode());
		}
		result.addAll(getAspectNodes());
		return result;
	}

	public SignatureStateNode getSignatureStateNode() {
		if (signatureStateNode == null && myState().getSignatureState() != null) {
			signatureStateNode = new SignatureStateNode(Msg
					.getString("RevocationRequestStateNode.LabelSignature"), //$NON-NLS-1$
					myState().getSignatureState());
		}
		return signatureStateNode;
	}

	private IVSRevocationRequest myState() {
		// Throws ClassCastException unless the state is an IVSRevocationRequest.
		return (IVSRevocationRequest) getState();
	}
}

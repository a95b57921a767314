/*
 * Node for one revocation request that shows the request state's signature and signer certificate
 * as child nodes, followed by the nodes from getAspectNodes. Each of the two child nodes is
 * created on first access and kept. If the state has no such sub-state, the field stays null and
 * the lookup runs again on the next call. getChildren leaves out any missing child, so a request
 * with neither sub-state lists only aspect nodes.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public abstract class SNRevocationRequest extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private SNCertificate certificateStateNode;
	private SNSignature signatureStateNode;

	protected SNRevocationRequest(IValidationState state) {
		super(state);
	}

	protected SNRevocationRequest(String name, IValidationState state) {
		super(name, state);
	}

	public SNCertificate getCertificateStateNode() {
		if (certificateStateNode == null) {
			if (getState().getCertificateState() != null) {
				String name = Msg.getString("SNRevocationRequest.LabelSignerCertificate");
				// The signer certificate is always wrapped as a key certificate, so it gets the
				// key icon and the valid text that depends on isQualified.
				certificateStateNode = new SNKeyCertificate(name, getState().getCertificateState());
			}
		}
		return certificateStateNode;
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<>();
		SNSignature snSignature = getSignatureStateNode();
		if (snSignature != null) {
			children.add(snSignature);
		}
		SNCertificate snCertificate = getCertificateStateNode();
		if (snCertificate != null) {
			children.add(snCertificate);
		}
		children.addAll(getAspectNodes());
		return children;
	}

	public SNSignature getSignatureStateNode() {
		if (signatureStateNode == null) {
			if (getState().getSignatureState() != null) {
				String name = Msg.getString("SNRevocationRequest.LabelSignature");
				signatureStateNode = new SNSignature(name, getState().getSignatureState());
			}
		}
		return signatureStateNode;
	}

	@Override
	public IVSRevocationRequest getState() {
		return (IVSRevocationRequest) super.getState();
	}

}

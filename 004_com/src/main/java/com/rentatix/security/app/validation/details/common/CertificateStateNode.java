/*
 * Abstract tree node for a certificate validation state that supplies the certificate icon and
 * uses CertificateStateControl as its detail view. getChildren builds its child nodes from the
 * IVSCertificate sub-states in a fixed order: path, CRL, OCSP, signature, qualification. Each
 * child is added only when its sub-state is present. isQualified reports whether the qualification
 * sub-state exists and is valid.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSQualificationCertificate;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public abstract class CertificateStateNode extends StateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected CertificateStateNode(IValidationState state) {
		super(state);
	}

	protected CertificateStateNode(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/certificate"; //$NON-NLS-1$
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new CertificateStateControl(parent, this);
	}

	@Override
	public List<IStateNode> getChildren() {
		// A new list is built on every call, so repeated calls create new node objects, and a
		// state with no sub-states gives an empty list.
		List<IStateNode> children = new ArrayList<IStateNode>();
		if (myState().getCertificatePathState() != null) {
			children.add(new CertificatePathStateNode(
					Msg.getString("CertificateStateNode.LabelPath"), //$NON-NLS-1$
					myState().getCertificatePathState()));
		}
		if (myState().getCRLState() != null) {
			children.add(new CRLStateNode(Msg
					.getString("CertificateStateNode.LabelCRL"), //$NON-NLS-1$
					myState().getCRLState()));
		}
		if (myState().getOCSPState() != null) {
			children.add(new OCSPStateNode(Msg
					.getString("CertificateStateNode.LabelOCSP"), //$NON-NLS-1$
					myState().getOCSPState()));
		}
		if (myState().getSignatureState() != null) {
			children.add(new SignatureStateNode(Msg
					.getString("CertificateStateNode.LabelSignature"), //$NON-NLS-1$
					myState().getSignatureState()));
		}
		if (myState().getQcState() != null) {
			// Unlike the other children, the qualification node gets no label here.
			children.add(new QCStateNode(myState().getQcState()));
		}
		return children;
	}

	/**
	 * 
	 * @return <code>true</code> if certificate stands for a qualified
	 *         certificate.
	 */
	protected boolean isQualified() {
		IVSQualificationCertificate qcState = myState().getQcState();
		// A missing qualification state counts as not qualified rather than unknown.
		if (qcState == null) {
			return false;
		}
		return qcState.isValid();
	}

	protected IVSCertificate myState() {
		// The cast assumes the node was built with an IVSCertificate state.
		return (IVSCertificate) getState();
	}
}

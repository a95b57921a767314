/*
 * Base node for certificate states (IVSCertificate). It adds the "certificate" icon suffix and
 * builds its children from the certificate's sub-states instead of aspects. Each sub-state getter
 * returns a new node on every call, or null when that sub-state is absent. getChildren assembles
 * them in a fixed order: path, CRL, OCSP, signature, qualification. isQualified feeds the valid
 * messages of subclasses.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSQualificationCertificate;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.List;

public abstract class SNCertificate extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected SNCertificate(final IValidationState state) {
		super(state);
	}

	protected SNCertificate(final String name, final IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "certificate"; //$NON-NLS-1$
	}

	public SNCertificatePath getCertificatePathStateNode() {
		// The path, CRL, OCSP and signature nodes get fixed bundle labels; the qualification node
		// keeps its default name.
		if (getState().getCertificatePathState() != null) {
			return new SNCertificatePath(Msg.getString("SNCertificate.LabelPath"), //$NON-NLS-1$
					getState().getCertificatePathState());
		}
		return null;
	}

	@Override
	public List<IStateNode> getChildren() {
		// Null sub-states are skipped, so a certificate with only a CRL state has exactly one
		// child.
		List<IStateNode> children = new ArrayList<IStateNode>();
		SNCertificatePath snCertPath = getCertificatePathStateNode();
		if (snCertPath != null) {
			children.add(snCertPath);
		}
		SNCRL snCrl = getCRLStateNode();
		if (snCrl != null) {
			children.add(snCrl);
		}
		SNOCSP snOcsp = getOCSPStateNode();
		if (snOcsp != null) {
			children.add(snOcsp);
		}
		SNSignature snSignature = getSignatureStateNode();
		if (snSignature != null) {
			children.add(snSignature);
		}
		SNQualificationCertificate snQc = getQCStateNode();
		if (snQc != null) {
			children.add(snQc);
		}
		return children;
	}

	public SNCRL getCRLStateNode() {
		if (getState().getCRLState() != null) {
			return new SNCRL(Msg.getString("SNCertificate.LabelCRL"), getState() //$NON-NLS-1$
					.getCRLState());
		}
		return null;
	}

	public SNOCSP getOCSPStateNode() {
		if (getState().getOCSPState() != null) {
			return new SNOCSP(Msg.getString("SNCertificate.LabelOCSP"), getState() //$NON-NLS-1$
					.getOCSPState());
		}
		return null;
	}

	public SNQualificationCertificate getQCStateNode() {
		if (getState().getQcState() != null) {
			return new SNQualificationCertificate(getState().getQcState());
		}
		return null;
	}

	public SNSignature getSignatureStateNode() {
		if (getState().getSignatureState() != null) {
			return new SNSignature(Msg.getString("SNCertificate.LabelSignature"), //$NON-NLS-1$
					getState().getSignatureState());
		}
		return null;
	}

	@Override
	public IVSCertificate getState() {
		return (IVSCertificate) super.getState();
	}

	public IStateNode getValidityPeriodStateNode() {
		try {
			// Not part of getChildren. It goes through the factory from StateNodeFactory.get() and
			// falls back to a plain SNDefault on ObjectCreationException.
			return StateNodeFactory
					.get().createNode(getState().getValidityPeriodState());
		} catch (ObjectCreationException e) {
			return new SNDefault(getState().getValidityPeriodState());
		}
	}

	protected boolean isQualified() {
		// Only a present and valid QC state counts; a missing one gives false.
		IVSQualificationCertificate qcState = getState().getQcState();
		if (qcState == null) {
			return false;
		}
		return qcState.isValid();
	}

}

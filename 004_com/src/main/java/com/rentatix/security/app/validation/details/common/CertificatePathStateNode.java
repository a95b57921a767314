/*
 * Tree node for a certificate-path validation state. It uses a path icon and a localized default
 * name, and it opens a CertificatePathStateControl. Its children are one KeyCertificateStateNode
 * per certificate state in the path, in the order the path returns them. Each child is labelled
 * with the certificate's subject when a validation target is present.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class CertificatePathStateNode extends StateNode {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CertificatePathStateNode(IValidationState state) {
		super(state);
	}

	public CertificatePathStateNode(String id, IValidationState state) {
		super(id, state);
	}

	protected String basicGetIconName() {
		return "icons/certpath";
	}

	public IStateControl createControl(Composite parent) {
		return new CertificatePathStateControl(parent, this);
	}

	/**
	 * Builds a new list on every call, so nodes are not cached and repeated calls return distinct
	 * child objects.
	 */
	public List<IStateNode> getChildren() {
		List<IStateNode> result = new ArrayList<IStateNode>();
		Iterator it = myState().getCertificateStates().iterator();
		while (it.hasNext()) {
			IVSCertificate certificateState = (IVSCertificate) it.next();
			IVTCertificate validationTarget = (IVTCertificate) certificateState
					.getValidationTarget();
			IStateNode certificateStateNode;
			// A certificate state with no validation target has no certificate to take a subject
			// from, so the child uses the constructor without an id and falls back to that node's
			// own default naming.
			if (validationTarget == null) {
				certificateStateNode = new KeyCertificateStateNode(
						certificateState);
			} else {
				String subject = CertificateTools
						.getSubjectLabel((IX509Certificate) (validationTarget).getImpl());
				certificateStateNode = new KeyCertificateStateNode(subject,
						certificateState);
			}
			result.add(certificateStateNode);
		}
		return result;
	}

	protected String getDefaultName() {
		return Msg.getString("CertificatePathStateNode.DefaultLabel");
	}

	/**
	 * An unchecked cast; the node must wrap an IVSCertificatePath or getChildren fails with a
	 * ClassCastException.
	 */
	protected IVSCertificatePath myState() {
		return (IVSCertificatePath) getState();
	}

}

/*
 * Node for a certificate path state (IVSCertificatePath). Its children are one SNKeyCertificate
 * per certificate state, each labelled by the certificate's subject when a validation target is
 * present.
 */
package de.obvara.security.validation.node;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SNCertificatePath extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNCertificatePath(final IValidationState state) {
		super(state);
	}

	public SNCertificatePath(final String name, final IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "certpath"; //$NON-NLS-1$
	}

	public List<IStateNode> getCertificateStateNodes() {
		return getState()
				.getCertificateStates()
				.stream()
				.map(certificateState -> {
					// The target must be an IVTCertificate whose implementation is an
					// IX509Certificate, or these casts throw ClassCastException; without a target,
					// the node falls back to its default name.
					IVTCertificate certificate = (IVTCertificate) certificateState
							.getValidationTarget();
					if (certificate == null) {
						return new SNKeyCertificate(certificateState);
					} else {
						String subjectLabel = CertificateTools
								.getSubjectLabel((IX509Certificate) certificate
										.getImpl());
						return new SNKeyCertificate(subjectLabel, certificateState);
					}
				})
				.collect(Collectors.toList());
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<IStateNode>();
		// Copied into an ArrayList so the returned list can be modified, which Collectors.toList
		// does not guarantee.
		children.addAll(getCertificateStateNodes());
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNCertificatePath.DefaultLabel"); //$NON-NLS-1$
	}

	@Override
	public IVSCertificatePath getState() {
		return (IVSCertificatePath) super.getState();
	}

}

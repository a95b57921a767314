/*
 * Presents a signature entry state as a tree node. The signature, signer certificate, timestamps,
 * attribute certificates and qualification are each wrapped in a child node the first time it is
 * requested, then cached in a field. getChildren puts them in a fixed order, followed by the
 * aspect nodes. The display name comes from the state's signature level and type. The valid
 * message switches to a qualified wording when the qualification state is valid.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A {@link SNSignatureContainerEntry} specialized for signatures.
 * 
 */
public class SNSignatureEntry extends SNSignatureContainerEntry {

	/**
	 * Every label and primary message here is looked up by key through this bundle; the primary
	 * messages pass the node name as their argument.
	 */
	static final private IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Stays null while the state reports no timestamp list. Once built, the list is reused, so
	 * later changes to the state's list do not show up here.
	 */
	private List<SNTimestamp> timestampStateNodes;

	private SNSignature signatureStateNode;

	private SNCertificate certificateStateNode;

	private List<SNCertificate> attributeCertificateStateNodes;

	private SNQualificationSignature qualificationStateNode;

	public SNSignatureEntry(IValidationState parentState) {
		super(parentState);
	}

	public SNSignatureEntry(String key, IValidationState source) {
		super(key, source);
	}

	@Override
	protected String basicGetIconName() {
		return "quill";
	}

	/**
	 * The literals are compared with equals first, so a null level or type falls through to the
	 * default label. Example: ("qualified", "seal") gives LabelQualifiedSeal, while ("qualified",
	 * "group") or (null, "personal") gives DefaultLabel.
	 */
	protected String basicGetLabel(String signatureLevel, String signatureType) {
		if ("simple/advanced".equals(signatureLevel)) {
			if ("personal".equals(signatureType)) {
				return Msg.getString("SNSignatureEntry.LabelSignature"); //$NON-NLS-1$
			} else if ("seal".equals(signatureType)) {
				return Msg.getString("SNSignatureEntry.LabelSeal"); //$NON-NLS-1$
			}
		} else if ("qualified".equals(signatureLevel)) {
			if ("personal".equals(signatureType)) {
				return Msg.getString("SNSignatureEntry.LabelQualifiedSignature"); //$NON-NLS-1$
			} else if ("seal".equals(signatureType)) {
				return Msg.getString("SNSignatureEntry.LabelQualifiedSeal"); //$NON-NLS-1$
			}
		}
		return Msg.getString("SNSignatureEntry.DefaultLabel"); //$NON-NLS-1$
	}

	public List<SNCertificate> getAttributeCertificateStateNodes() {
		// A value is cached only when the state has a list; when it has none, nothing is stored
		// and the state is asked again on the next call.
		if ((attributeCertificateStateNodes == null) && (getState().getAttributeCertificateStates() != null)) {
			final String label = Msg.getString("SNSignatureEntry.LabelAttributeCertificate"); //$NON-NLS-1$
			attributeCertificateStateNodes = getState().getAttributeCertificateStates().stream()
					.map(c -> new SNAttributeCertificate(label, c)).collect(Collectors.toList());
		}
		return attributeCertificateStateNodes;
	}

	public SNCertificate getCertificateStateNode() {
		if ((certificateStateNode == null) && (getState().getCertificateState() != null)) {
			certificateStateNode = new SNKeyCertificate(
					Msg.getString("SNSignatureEntry.LabelSignerCertificate"), getState().getCertificateState()); //$NON-NLS-1$
		}
		return certificateStateNode;
	}

	@Override
	public List<IStateNode> getChildren() {
		// Each getter is called twice, once for the check and once to add. This is cheap because
		// the first call caches the node, and the cached node is the same object both times.
		final List<IStateNode> children = new ArrayList<IStateNode>();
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
		children.addAll(getAspectNodes());
		return children;
	}

	@Override
	protected String getDefaultName() {
		final String signatureLevel = getState().getSignatureLevel();
		final String signatureType = getState().getSignatureType();
		return basicGetLabel(signatureLevel, signatureType);
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("SNSignatureEntry.PrimaryMessageInvalid", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("SNSignatureEntry.PrimaryMessageUndefined", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("SNSignatureEntry.PrimaryMessageUnknown", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryValidMessage() {
		// The qualified wording needs a qualification state that reports valid; an invalid
		// qualification still yields the plain valid message.
		if (isQualified()) {
			return Msg.getString("SNSignatureEntry.PrimaryMessageValidQualified", getName()); //$NON-NLS-1$
		} else {
			return Msg.getString("SNSignatureEntry.PrimaryMessageValid", getName()); //$NON-NLS-1$
		}
	}

	public SNQualificationSignature getQualificationStateNode() {
		if ((qualificationStateNode == null) && (getState().getQualificationState() != null)) {
			qualificationStateNode = new SNQualificationSignature(
					Msg.getString("SNSignatureEntry.LabelQualified"), getState().getQualificationState()); //$NON-NLS-1$
		}
		return qualificationStateNode;
	}

	public SNSignature getSignatureStateNode() {
		if ((signatureStateNode == null) && (getState().getSignatureState() != null)) {
			signatureStateNode = new SNSignature(Msg.getString("SNSignatureEntry.LabelSignature"), //$NON-NLS-1$
					getState().getSignatureState());
		}
		return signatureStateNode;
	}

	@Override
	public IVSSignatureEntry getState() {
		// Narrowing cast, which assumes the node was built over an IVSSignatureEntry; every lazy
		// getter here depends on it.
		return (IVSSignatureEntry) super.getState();
	}

	public List<SNTimestamp> getTimestampStateNodes() {
		if ((timestampStateNodes == null) && (getState().getTimestampStates() != null)) {
			final String label = Msg.getString("SNSignatureEntry.LabelTimestamp"); //$NON-NLS-1$
			timestampStateNodes = getState().getTimestampStates().stream().map(c -> new SNTimestamp(label, c))
					.collect(Collectors.toList());
		}
		return timestampStateNodes;
	}

	/**
	 * A missing qualification state counts as not qualified; otherwise the qualification's own
	 * validity decides.
	 */
	protected boolean isQualified() {
		IVSQualification qcState = getState().getQualificationState();
		if (qcState == null) {
			return false;
		}
		return qcState.isValid();
	}
}

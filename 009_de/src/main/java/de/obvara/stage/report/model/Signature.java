/*
 * Builds the report view of one signature entry from its validation state. initialize first sets
 * placeholder texts, then replaces each one only when the state or the underlying signature entry
 * supplies a value: signer and trust base, attribute certificates, timestamps, reason, location,
 * creation date, digest values and LTV status. Two overrides shape what the base class reports.
 * One gathers validation messages by walking the state node tree with a filtered collector. The
 * other lists the child state nodes whose state texts are added.
 */
package de.obvara.stage.report.model;

import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.MessageCollector;
import com.rentatix.security.app.validation.details.common.CertificateStateNode;
import com.rentatix.security.app.validation.details.common.DigestStateNode;
import com.rentatix.security.app.validation.details.common.SignatureEntryStateNode;
import com.rentatix.security.app.validation.details.common.SignatureStateNode;
import com.rentatix.security.app.validation.details.common.TimestampStateNode;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSAdESLTV;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationAspect;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper class containing the signature data for a report.
 * 
 */
public class Signature extends CommonStateReportElement<IVSSignatureEntry> {

	/**
	 * Localized bundle for every placeholder and label text written by initialize.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages; //$USE-PACKAGE-MESSAGES$

	/** Some optional signer certificate data */
	public SignerCertificate signer;
	/** The set of attribute certs for the signature */
	public AttributeCertificate[] attrCerts;
	/** The set of timestamps for the signature */
	public TimestampToken[] timestamps;
	/** The signature reasons as provided by the signer */
	public String reason;
	/** The signature location as provided by the signer */
	public String location;
	/** the ltv data of the signature */
	public String ltvEnabled;
	/** The label of the trust base of the signer certificate */
	public String trustBase;
	/** The name of the signer */
	public String signerName;
	/** The signature date of the signer */
	public String date;
	/** The "name"->"hash" pairs of the signature */
	public Map<String, String> hash;
	/**
	 * creating a file size and date descriptor for all signed files containing
	 * this signature
	 */
	public SignatureFile signatureFile;

	/**
	 * The display fields are assigned in initialize, not in this constructor.
	 */
	public Signature(IVSSignatureEntry signatureState) throws Exception {
		super(signatureState);
	}

	@Override
	protected List<IValidationMessage> basicCollectMessages(IStateNode stateNode) {
		// Replaces the per-child acceptance test. Certificate children that carry their own path
		// state are refused under OCSP, CRL and signature states, and children of OCSP and OCSP
		// request states are accepted. All other parent and child pairs use the default test.
		MessageCollector collector = new MessageCollector() {

			@Override
			protected boolean basicVisitChildAccept(IStateNode node, IStateNode childNode) {
				if (childNode instanceof CertificateStateNode) {
					IVSCertificate childState = (IVSCertificate) childNode.getState();
					// The path check runs before the OCSP shortcut below, so a certificate with a
					// path state under an OCSP state is refused even though that shortcut would
					// accept it.
					if (childState.getCertificatePathState() != null) {
						// if there is a certificate path, don't visit the
						// certificate below OCSP, CRL and signature nodes
						if (node.getState() instanceof IVSOCSP) {
							return false;
						}
						if (node.getState() instanceof IVSCRL) {
							return false;
						}
						if (node.getState() instanceof IVSSignature) {
							return false;
						}
					}
				}
				// These shortcuts accept every other child of an OCSP or OCSP request state
				// without consulting the default test.
				if (node.getState() instanceof IVSOCSP) {
					return true;
				}
				if (node.getState() instanceof IVSOCSPRequest) {
					return true;
				}
				return super.basicVisitChildAccept(node, childNode);
			}
		};
		// State and message severities are both limited to the range 0 to 1 inclusive, so entries
		// outside those two values are not collected.
		collector.setMinStateSeverity(0);
		collector.setMaxStateSeverity(1);
		collector.setMinMessageSeverity(0);
		collector.setMaxMessageSeverity(1);
		// The collected list is read only after accept has driven the whole traversal from this
		// node.
		stateNode.accept(collector);
		return collector.getMessages();
	}

	@Override
	protected StateText[] collectAdditionalStateTexts() {
		// The cast requires that this element's state node is a signature entry node.
		SignatureEntryStateNode signatureEntryStateNode = (SignatureEntryStateNode) stateNode;
		// Texts are added in a fixed order: the signature's digests, the nested signature node,
		// the signer certificate, the attribute certificates, the timestamps, then the
		// qualification node. Each null node or list is skipped.
		List<StateText> stateTexts = new ArrayList<StateText>();
		SignatureStateNode signatureStateNode = signatureEntryStateNode.getSignatureStateNode();
		if (signatureStateNode != null) {
			if (signatureStateNode.getDigestStateNodes() != null) {
				for (DigestStateNode digestStateNode : signatureStateNode.getDigestStateNodes()) {
					stateTexts.add(StateText.create(digestStateNode));
				}
			}
			if (signatureStateNode.getSignatureStateNode() != null) {
				stateTexts.add(StateText.create(signatureStateNode.getSignatureStateNode()));
			}
		}
		if (signatureEntryStateNode.getCertificateStateNode() != null) {
			stateTexts.add(StateText.create(signatureEntryStateNode.getCertificateStateNode()));
		}
		List<CertificateStateNode> attributeCertificateStateNodes = signatureEntryStateNode
				.getAttributeCertificateStateNodes();
		if (attributeCertificateStateNodes != null) {
			for (CertificateStateNode attributeCertificateStateNode : attributeCertificateStateNodes) {
				stateTexts.add(StateText.create(attributeCertificateStateNode));
			}
		}
		List<TimestampStateNode> timestampStateNodeStateNodes = signatureEntryStateNode.getTimestampStateNodes();
		if (timestampStateNodeStateNodes != null) {
			for (TimestampStateNode timestampStateNode : timestampStateNodeStateNodes) {
				stateTexts.add(StateText.create(timestampStateNode));
			}
		}
		if (signatureEntryStateNode.getQualificationStateNode() != null) {
			stateTexts.add(StateText.create(signatureEntryStateNode.getQualificationStateNode()));
		}
		return stateTexts.toArray(new StateText[stateTexts.size()]);
	}

	@Override
	protected void initialize() throws Exception {
		super.initialize();

		// Placeholders come first, so every field has display text even when data is absent. For
		// example, a signature without a reason keeps the localized no-reason text.
		attrCerts = new AttributeCertificate[0];
		timestamps = new TimestampToken[0];
		reason = Msg.getString("report.NoReason", new Object[] {}); //$NON-NLS-1$);
		location = Msg.getString("report.NoLocation", new Object[] {}); //$NON-NLS-1$);
		trustBase = "-";
		signerName = "";
		date = Msg.getString("report.NotAvailable", new Object[] {}); //$NON-NLS-1$);
		hash = new HashMap<String, String>();
		// The signer certificate
		if (state.getCertificateState() != null) {
			IVSCertificate vsCertificate = state.getCertificateState();
			signer = new SignerCertificate(vsCertificate);
			ITrustBase usedTrustBase = vsCertificate.getTrustBase();
			if (usedTrustBase != null) {
				trustBase = ReportTools.format(usedTrustBase.getLabel());
			}
		}
		// the attribute cert information
		List<AttributeCertificate> list = new ArrayList<AttributeCertificate>();
		// A null list gives an empty array, never null, in both attrCerts and timestamps.
		if (state.getAttributeCertificateStates() != null) {
			for (IVSCertificate attrCertState : state.getAttributeCertificateStates()) {
				list.add(new AttributeCertificate(attrCertState));
			}
		}
		attrCerts = list.toArray(new AttributeCertificate[list.size()]);
		// Timestamp information
		List<TimestampToken> timestampList = new ArrayList<TimestampToken>();
		if (state.getTimestampStates() != null) {
			for (IVSTimestamp tsState : state.getTimestampStates()) {
				timestampList.add(new TimestampToken(tsState));
			}
		}
		timestamps = timestampList.toArray(new TimestampToken[timestampList.size()]);
		// The cast requires that the validation target wraps a signature entry. Reason and
		// location come from that entry, while the date comes from the validation state.
		ISignatureEntry signatureEntry = (ISignatureEntry) state.getValidationTarget().getImpl();
		// Reason
		if (signatureEntry.getReason() != null) {
			reason = signatureEntry.getReason();
		}
		// Location
		if (signatureEntry.getLocation() != null) {
			location = signatureEntry.getLocation();
		}
		// Without a creation date the not-available text remains.
		if (state.getCreationDate() != null) {
			date = Report.DATE_FORMAT.format(state.getCreationDate());
		}
		// The source suffix is appended to whatever date text is set at this point, including the
		// not-available placeholder when no creation date exists.
		if ("timestamp" == state.getCreationDateSource()) {
			date += " (" + Msg.getString("report.LabelSource", new Object[] {}) + ": " + Msg.getString("report.Timestamp", new Object[] {}) + ")"; //$NON-NLS-1$
		}
		// The signature state is dereferenced without a check, so it must be present. Null digests
		// are skipped. Each remaining digest maps its algorithm name to its hex value, and the
		// not-available text stands in for either missing part. Digests sharing a name overwrite
		// each other: two digests both named by one algorithm leave a single map entry holding the
		// later value.
		List<IVSDigest> digestStates = state.getSignatureState().getDigestStates();
		if (digestStates != null) {
			for (int i = 0; i < digestStates.size(); i++) {
				IVSDigest vsDigest = digestStates.get(i);
				if (vsDigest == null) {
					continue;
				}
				String algorithmName = Msg.getString("report.NotAvailable", new Object[] {}); //$NON-NLS-1$);
				String hashAsString = Msg.getString("report.NotAvailable", new Object[] {}); //$NON-NLS-1$);
				String name = vsDigest.getAlgorithmName();
				if (name != null) {
					algorithmName = name;
				}
				byte[] digestPlain = vsDigest.getReferenceDigest();
				if (digestPlain != null) {
					hashAsString = HexTools.bytesToHexString(digestPlain);
				}
				hash.put(algorithmName, hashAsString);
			}
		}
		// the signer information itself
		if (signer != null) {
			signerName = signer.ownerName;
		}
		// LTV is reported three ways. No LTV aspect, or a null validity, gives not-available;
		// otherwise true gives yes and false gives no.
		Boolean valid = null;
		IValidationAspect ltvEnabledAspect = state.getAspect(IVSAdESLTV.class.getName());
		if (ltvEnabledAspect != null) {
			valid = ltvEnabledAspect.getState().isValid();
		}
		if (valid == null) {
			ltvEnabled = Msg.getString("report.NotAvailable", new Object[] {}); //$NON-NLS-1$);
		} else if (valid) {
			ltvEnabled = Msg.getString("report.Yes", new Object[] {}); //$NON-NLS-1$);
		} else {
			ltvEnabled = Msg.getString("report.No", new Object[] {}); //$NON-NLS-1$);
		}
	}
}

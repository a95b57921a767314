/*
 * Turns the validation state of one archive timestamp into report fields. The superclass
 * constructor calls initialize, whose inherited part builds the state node, status text, extra
 * status texts and messages. Only then does this class fill the renewal algorithm, key size,
 * expiry and renewal dates and a nested Timestamp element. Because collectAdditionalStateTexts
 * runs inside that inherited part, it can rely on stateNode but not on any field set later in
 * initialize.
 */
package de.obvara.stage.report.model;

import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.common.TimestampStateNode;
import com.rentatix.security.method.ers.validation.ArchiveTimestampStateNode;

import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSTimestampRenewal;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArchiveTimestamp extends CommonStateReportElement<IVSArchiveTimestamp> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Details about the timestamp itself.
	 * 
	 */
	public Timestamp timestamp;

	/**
	 * Signature algorithm of the timestamp renewal.
	 * 
	 */
	public String signatureAlgorithm;

	/**
	 * Key size in bits of the timestamp renewal.
	 * 
	 */
	public String keyBitSize;

	/**
	 * This is the date the timestamp renewal will expire
	 */
	public String validUntil;

	/**
	 * This is the date the ArchiveTimestamp is planned to be renewed
	 */
	public String renewalDate;

	/**
	 * Constructor
	 * 
	 * @param vsArchiveTimestamp
	 *            the state of the validated archive timestamp
	 */
	public ArchiveTimestamp(IVSArchiveTimestamp vsArchiveTimestamp) throws Exception {
		super(vsArchiveTimestamp);
	}

	@Override
	protected StateText[] collectAdditionalStateTexts() {
		// The cast requires the node built by createStateNode to be an ArchiveTimestampStateNode.
		ArchiveTimestampStateNode archiveTimestampStateNode = (ArchiveTimestampStateNode) stateNode;
		List<StateText> stateTexts = new ArrayList<StateText>();

		// Texts come out in this order: hash tree, each child of the timestamp's signature node,
		// qualification, then renewal. A null from any of these getters is harmless because the
		// loop below drops it.
		List<IStateNode> stateNodes = new ArrayList<IStateNode>();
		// hash tree
		stateNodes.add(archiveTimestampStateNode.getHashTreeStateNode());
		// Timestamp
		TimestampStateNode timestampStateNode = archiveTimestampStateNode.getTimestampStateNode();
		if (timestampStateNode != null) {
			if (timestampStateNode.getSignatureStateNode() != null) {
				stateNodes.addAll(timestampStateNode.getSignatureStateNode().getChildren());
			}
			stateNodes.add(timestampStateNode.getQualificationStateNode());
		}
		// renewal
		stateNodes.add(archiveTimestampStateNode.getRenewalStateNode());

		// creation of statetexts
		for (IStateNode stateNode : stateNodes) {
			if (stateNode == null) {
				continue;
			}
			stateTexts.add(StateText.create(stateNode));
		}

		return stateTexts.toArray(new StateText[stateTexts.size()]);
	}

	@Override
	protected void initialize() throws Exception {
		// Must run first, so that status texts and messages exist before the renewal fields below
		// are set.
		super.initialize();

		// Both dates default to the not-available text, which stays when the renewal state has no
		// date or formatting throws.
		this.validUntil = Msg.getString("report.NotAvailable");
		this.renewalDate = Msg.getString("report.NotAvailable");
		IVSTimestampRenewal renewalState = this.state.getRenewalState();
		this.signatureAlgorithm = renewalState.getSignatureAlgorithm();
		// The key size is stored as text, so a size of 2048 becomes "2048".
		this.keyBitSize = String.valueOf(renewalState.getKeyBitSize());
		Date date = renewalState.getValidityEndDate();
		if (date != null) {
			try {
				this.validUntil = Report.DATE_FORMAT.format(date);
			} catch (Exception e) {
			}
		}
		date = renewalState.getRenewalDate();
		if (date != null) {
			try {
				this.renewalDate = Report.DATE_FORMAT.format(date);
			} catch (Exception e) {
			}
		}
		// Builds a complete nested Timestamp element, which runs its own construction over the
		// timestamp state.
		this.timestamp = new Timestamp(this.state.getTimestampState());
	}
}

/*
 * Turns the validation state of an archive timestamp chain into report fields, with one nested
 * ArchiveTimestamp element per archive timestamp state. The superclass constructor calls
 * initialize, which first builds the state node, status text, renewal status text and messages.
 * After that, this class reads the hash tree renewal state for its digest algorithm, expiry and
 * renewal dates. Messages come from the state's own message lists rather than from a walk over the
 * state tree.
 */
package de.obvara.stage.report.model;

import com.rentatix.security.method.ers.validation.ArchiveTimestampChainStateNode;

import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSHashtreeRenewal;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArchiveTimestampChain extends CommonStateReportElement<IVSArchiveTimestampChain> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * ArchiveTimestamps contained in this chain
	 */
	public ArchiveTimestamp[] archiveTimestamps;

	/**
	 * The digest algorithm used by the hash tree
	 */
	public String digestAlgorithm;

	/**
	 * This is the date the timestamp renewal will expire
	 */
	public String validUntil;

	/**
	 * This is the date the ArchiveTimestampChain is planned to be renewed
	 */
	public String renewalDate;

	/**
	 * Constructor
	 * 
	 * @param vsArchiveTimestampChain
	 *            the state of the validated archive timestamp chain
	 */
	public ArchiveTimestampChain(IVSArchiveTimestampChain vsArchiveTimestampChain) throws Exception {
		super(vsArchiveTimestampChain);
	}

	@Override
	protected StateText[] collectAdditionalStateTexts() {
		// The cast requires an ArchiveTimestampChainStateNode. Only the renewal node contributes,
		// so the result has zero or one entry.
		ArchiveTimestampChainStateNode archiveTimestampChainStateNode = (ArchiveTimestampChainStateNode) stateNode;
		List<StateText> stateTexts = new ArrayList<StateText>();

		if (archiveTimestampChainStateNode.getRenewalStateNode() != null) {
			stateTexts.add(StateText.create(archiveTimestampChainStateNode.getRenewalStateNode()));
		}

		return stateTexts.toArray(new StateText[stateTexts.size()]);
	}

	@Override
	protected Message[] collectMessages() {
		// Unlike the inherited version, which walks the state tree, this reads the chain state's
		// messages first and then those of its renewal state. createMessage returns null for
		// anything that is neither an error nor a warning, so such messages are dropped.
		List<Message> messages = new ArrayList<Message>();
		for (IValidationMessage validationMessage : state.getMessages()) {
			Message message = createMessage(validationMessage);
			if (message != null) {
				messages.add(message);
			}
		}

		// Add messages of renewal state
		for (IValidationMessage validationMessage : state.getRenewalState().getMessages()) {
			Message message = createMessage(validationMessage);
			if (message != null) {
				messages.add(message);
			}
		}
		return messages.toArray(new Message[messages.size()]);
	}

	@Override
	protected void initialize() throws Exception {
		super.initialize();
		// Empty until the loop at the end replaces it with one element per archive timestamp
		// state, in the order the chain state returns them; an empty chain therefore yields an
		// empty array.
		this.archiveTimestamps = new ArchiveTimestamp[0];
		// Both dates keep the not-available text when the renewal state has no date or formatting
		// throws.
		this.validUntil = Msg.getString("report.NotAvailable");
		this.renewalDate = Msg.getString("report.NotAvailable");
		IVSHashtreeRenewal renewalState = state.getRenewalState();
		this.digestAlgorithm = renewalState.getDigestAlgorithm();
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

		List<ArchiveTimestamp> archiveTimestamps = new ArrayList<ArchiveTimestamp>();
		for (IVSArchiveTimestamp timestampState : state.getArchiveTimestampStates()) {
			// Each ArchiveTimestamp builds its whole sub-report here, and an exception from any of
			// them propagates out of initialize and the chain's constructor.
			archiveTimestamps.add(new ArchiveTimestamp(timestampState));
		}
		this.archiveTimestamps = archiveTimestamps.toArray(new ArchiveTimestamp[archiveTimestamps.size()]);
	}
}

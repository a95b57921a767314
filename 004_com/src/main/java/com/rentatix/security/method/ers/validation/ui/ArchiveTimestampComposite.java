/*
 * Builds the detail panel for one archive timestamp: its signature level, creation time, each
 * signer followed by the trust base of that signer's certificate, then a validity section with
 * state panels for the hash tree, the timestamp's signature children, its qualification and its
 * renewal. All of it is built once in init, which the constructor calls after storing the node,
 * and it reads the archive timestamp state through that node. Gaps are tolerated: a missing token
 * or unreadable timestamp info drops the date, a missing signature container drops the signers,
 * and null nodes are left out of the validity list.
 */
package com.rentatix.security.method.ers.validation.ui;

import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.common.SignatureLevelComposite;
import com.rentatix.security.app.validation.details.common.SignatureStateComposite;
import com.rentatix.security.app.validation.details.common.SignerNameComposite;
import com.rentatix.security.app.validation.details.common.TimestampStateNode;
import com.rentatix.security.method.ers.validation.ArchiveTimestampStateNode;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ArchiveTimestampComposite extends Composite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	private final ArchiveTimestampStateNode stateNode;

	public ArchiveTimestampComposite(Composite parent, ArchiveTimestampStateNode stateNode) {
		this(parent, stateNode, SWT.NONE);
	}

	public ArchiveTimestampComposite(Composite parent, ArchiveTimestampStateNode stateNode, int style) {
		super(parent, style);
		this.stateNode = stateNode;
		init();
	}

	/**
	 * Each state panel spans the width with an 80-pixel minimum, the same sizing used for the
	 * chain panels.
	 */
	protected void createSignatureStateComp(Composite parent, IStateNode sn) {
		SignatureStateComposite comp = new SignatureStateComposite(parent, sn);
		GridData gd = new GridData(GridData.FILL, 0, true, false);
		gd.minimumWidth = 80;
		comp.setLayoutData(gd);
	}

	/**
	 * Shows "-" when the certificate has no trust base; certificateState itself must not be null,
	 * because getTrustBase is called on it directly.
	 */
	private void createTrustBaseComp(Composite content, IVSCertificate certificateState) {
		String label = "-";
		ITrustBase trustBase = certificateState.getTrustBase();
		if (trustBase != null) {
			label = trustBase.getLabel();
		}

		Composite tcomp = new Composite(content, SWT.NONE);
		// Two columns: the caption label on the left, the read-only value on the right.
		GridLayout grid = new GridLayout(2, false);
		SWTTools.configureLayout(grid, false);
		tcomp.setLayout(grid);
		GridData gd = new GridData(GridData.BEGINNING, 0, true, false);
		gd.minimumWidth = 80;
		tcomp.setLayoutData(gd);
		// trust base label
		Label l2 = new Label(tcomp, SWT.NONE);
		l2.setText(Msg.getString("ArchiveTimestampComposite.label.trustbase"));
		// The caption keeps its natural size and stays top-aligned, so a wrapped value grows
		// downward beside it.
		gd = new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false);
		l2.setLayoutData(gd);
		// trust base input element
		Text trustbase = new Text(tcomp, SWT.READ_ONLY | SWT.WRAP);
		trustbase.setText(label);
		// Takes the container's background so the read-only field looks like a plain label.
		trustbase.setBackground(tcomp.getBackground());
		gd = new GridData(GridData.FILL, 0, true, false);
		trustbase.setLayoutData(gd);
	}

	public ArchiveTimestampStateNode getStateNode() {
		return stateNode;
	}

	protected void init() {
		Composite mainPanel = this;
		// configure layout
		GridLayout mainLayout = new GridLayout();
		SWTTools.configureLayout(mainLayout, true);
		mainPanel.setLayout(mainLayout);
		// configure layout data
		mainPanel.setLayoutData(new GridData(GridData.FILL, 0, true, false));

		// - Details -----
		IVSTimestamp tstState = getStateNode().getState().getTimestampState();
		ITimestampToken timestamp = tstState.getTimestamp();
		ITimestampInfo timestampInfo = null;
		if (timestamp != null) {
			try {
				timestampInfo = timestamp.getTimestampInfo();
			} catch (IOException e) {
				// ignored, timestamp info not available
			}
		}

		// Signature Level
		SignatureLevelComposite signatureLevelComp = new SignatureLevelComposite(mainPanel, getStateNode());
		signatureLevelComp.setLayoutData(new GridData(GridData.FILL, 0, true, false));

		// Creation date
		if (timestampInfo != null) {
			// Date and time are formatted separately with the default locale's formats and passed
			// as two arguments of the message.
			Date genTime = timestampInfo.getGenTime();
			Label creationDateHeaderLabel = new Label(mainPanel, SWT.NONE);
			creationDateHeaderLabel.setText(Msg.getString("ArchiveTimestampComposite.CreationDate",
					DateFormat.getDateInstance().format(genTime), DateFormat.getTimeInstance().format(genTime)));
			creationDateHeaderLabel.setLayoutData(new GridData(GridData.FILL, 0, true, false));
		}

		// The signer of the Timestamp
		IVSSignatureContainer signatureState = tstState.getSignatureState();
		// Without a signature container, no signer or trust base rows are added.
		if (signatureState != null) {
			List<IVSSignatureContainerEntry> entries = signatureState.getEntryStates();
			for (IVSSignatureContainerEntry entry : entries) {
				// Assumes every container entry is an IVSSignatureEntry; another entry type throws
				// ClassCastException.
				IVSSignatureEntry singleEntry = (IVSSignatureEntry) entry;
				SignerNameComposite signerNameComp = new SignerNameComposite(mainPanel, singleEntry,
						false);
				signerNameComp.setLayoutData(new GridData(GridData.FILL, 0, true, false));
				// Each signer row is followed directly by that signer's trust base row, so the two
				// alternate per signer.
				createTrustBaseComp(mainPanel, singleEntry.getCertificateState());
			}
		}
		
		// -- Validation Details -----
		Label stateLabel = new Label(mainPanel, SWT.NONE);
		stateLabel.setText(Msg.getString("ArchiveTimestampComposite.LabelValidity"));
		stateLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false));

		// Validity panels appear in this order: hash tree, signature children, qualification,
		// renewal; any of these entries may be null.
		List<IStateNode> stateNodeList = new ArrayList<IStateNode>();
		stateNodeList.add(getStateNode().getHashTreeStateNode());

		TimestampStateNode tstStateNode = getStateNode().getTimestampStateNode();
		if (tstStateNode != null) {
			// Only the signature node's children are listed, not the signature node itself.
			if (tstStateNode.getSignatureStateNode() != null) {
				stateNodeList.addAll(tstStateNode.getSignatureStateNode().getChildren());
			}
			// Added even when null, because the loop below skips null entries.
			stateNodeList.add(tstStateNode.getQualificationStateNode());
		}

		stateNodeList.add(getStateNode().getRenewalStateNode());

		for (IStateNode sn : stateNodeList) {
			// Filters nulls from the hash tree, qualification and renewal getters and from the
			// signature children.
			if (sn == null) {
				continue;
			}
			createSignatureStateComp(mainPanel, sn);
		}
	}

}

/*
 * Renders the compact info panel for a timestamp validation node: the qualification level, the
 * generation time, each signer with its trust base, a validity caption and one state row for each
 * shown child node. All widgets are built once by init, which the constructor calls, from the
 * TimestampStateNode it is given. setViewState does nothing and getViewState returns null, so the
 * panel keeps no view state. Widgets stack in a single-column grid in the order they are created,
 * which sets their order on screen.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.IViewState;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TimestampComposite extends Composite implements IStateControl {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Source of every widget built in init: its IVSTimestamp state feeds the header rows and its
	 * children feed the state rows.
	 */
	private final TimestampStateNode stateNode;

	public TimestampComposite(Composite parent,
			TimestampStateNode timestampStateNode) {
		super(parent, SWT.NONE);
		// Must be assigned before init, which reads the node through getStateNode.
		this.stateNode = timestampStateNode;
		init();
	}

	/**
	 * Wraps one child node in a SignatureStateComposite that fills the row horizontally and is at
	 * least 80 pixels wide.
	 */
	protected void createSignatureStateComp(Composite parent, IStateNode node) {
		SignatureStateComposite signatureStateComposite = new SignatureStateComposite(
				parent, node);
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		gridData.minimumWidth = 80;
		signatureStateComposite.setLayoutData(gridData);
	}

	/**
	 * Adds a two-column row with the trust base caption and a wrapping read-only text that holds
	 * the trust base label, or "-" when there is no certificate state or no trust base.
	 */
	private void createTrustBaseComp(IVSCertificate vsCertificate) {
		// a signer without certificate state has no trust base
		ITrustBase trustBase = vsCertificate == null ? null : vsCertificate.getTrustBase();
		String text = "-"; //$NON-NLS-1$
		if (trustBase != null) {
			text = trustBase.getLabel();
		}

		Composite composite = new Composite(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.NONE, true, false);
		gridData.minimumWidth = 80;
		composite.setLayoutData(gridData);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("TimestampComposite.label.trustbase")); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		Text textComp = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		textComp.setText(text);
		// Copying the parent background makes the read-only text look like a plain label.
		textComp.setBackground(composite.getBackground());
		textComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
	}

	/**
	 * @return the attached implementation (this)
	 */
	public Control getImpl() {
		return this;
	}

	/**
	 * @return the stateNode
	 */
	public TimestampStateNode getStateNode() {
		return stateNode;
	}

	public IViewState getViewState() {
		return null;
	}

	protected void init() {
		Composite parent = this;
		GridLayout gridLayout = new GridLayout();
		SWTTools.configureLayout(gridLayout, false);
		parent.setLayout(gridLayout);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// The token may be absent and reading its info may throw IOException; either way
		// timestampInfo stays null, only the generation-time row is skipped, and the rest of the
		// panel is still built.
		IVSTimestamp timestampState = getStateNode().getState();
		ITimestampToken timestamp = timestampState.getTimestamp();
		ITimestampInfo timestampInfo = null;
		if (timestamp != null) {
			try {
				timestampInfo = timestamp.getTimestampInfo();
			} catch (IOException e) {
				// no change, timestampInfo stays null
			}
		}

		// timestamp qualification

		Composite comp = new SignatureLevelComposite(parent, getStateNode());
		// Created first, so the qualification level is the top row of the panel.
		comp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// the timestamp gen date

		if (timestampInfo != null) {
			// Date and time are formatted separately with default-locale formatters and passed as
			// two arguments to the localized creation-date template.
			Date creationDate = timestampInfo.getGenTime();
			Label infoLabel = new Label(parent, SWT.NONE);
			infoLabel
					.setText(Msg
							.getString(
									"TimestampComposite.CreationDate", DateFormat.getDateInstance().format(creationDate), DateFormat.getTimeInstance().format(creationDate))); //$NON-NLS-1$
			infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}

		// the signer

		IVSSignatureContainer signatureState = timestampState
				.getSignatureState();
		// Each container entry is cast to IVSSignatureEntry and gets a name row without a date
		// (showDate false), followed directly by its trust base row.
		if (signatureState != null) {
			{
				for (IVSSignatureContainerEntry child : signatureState
						.getEntryStates()) {
					IVSSignatureEntry signatureEntry = (IVSSignatureEntry) child;
					Composite signerComp = new SignerNameComposite(parent,
							signatureEntry, false);
					signerComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
							true, false));
					createTrustBaseComp(signatureEntry.getCertificateState());
				}
			}
		}

		// Added to this, which is the same composite as parent here, so the caption follows the
		// signer rows.
		Label label = new Label(this, SWT.NONE);
		label.setText(Msg.getString("TimestampComposite.LabelValidity")); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		List<IStateNode> children = getStateNode().getChildren();
		// Children with info severity that are not valid are skipped; every other child, valid or
		// not, gets a state row. For example, children with severities info/invalid, error/invalid
		// and info/valid produce two rows.
		for (IStateNode child : children) {
			IValidationState state = child.getState();
			if (state.getSeverity() == IValidationState.SEVERITY_INFO
					&& !state.isValid()) {
				continue;
			}
			createSignatureStateComp(parent, child);
		}
	}

	/**
	 * no op : the state is set by the constructor and not changed later.
	 * 
	 * @param viewState
	 */
	public void setViewState(IViewState viewState) {
	}
}

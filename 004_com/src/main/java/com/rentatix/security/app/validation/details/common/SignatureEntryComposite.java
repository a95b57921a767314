/*
 * Builds a single-column detail view for one signature entry from its state node. init() stacks,
 * from top to bottom: an optional title, the signer name, the reference date if one exists, the
 * trust base and a validity label. After these comes one SignatureStateComposite per checked item:
 * the strongest digest, the raw signature, the signer certificate, each attribute certificate,
 * each timestamp and finally the qualification unless it is omitted. The layout is fixed at
 * construction and no view state is kept. A bold font made on demand belongs to this composite and
 * is released when it is disposed.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.IViewState;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The composite showing the details of a signature entry: signer, reference
 * date, trust base and the validity of the signature, certificates,
 * timestamps and qualification.
 */
public class SignatureEntryComposite extends Composite implements
		IStateControl {
	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until getBoldFont first runs; disposed again in onDispose.
	 */
	private Font boldFont;

	private final SignatureEntryStateNode signerInfoStateNode;

	/**
	 * When false, init() leaves out the title row.
	 */
	private final boolean showTitle;

	public SignatureEntryComposite(Composite parent,
			SignatureEntryStateNode signerInfoStateNode) {
		// Shows the title row by default.
		this(parent, signerInfoStateNode, true);
	}

	public SignatureEntryComposite(Composite parent,
			SignatureEntryStateNode signerInfoStateNode, boolean showTitle) {
		super(parent, SWT.NONE);
		this.signerInfoStateNode = signerInfoStateNode;
		this.showTitle = showTitle;
		// Both fields are assigned before init(), which reads them.
		init();
	}

	private void createReferenceDateComp(SignatureEntryStateNode node) {
		Date referenceDate = node.getState().getReferenceDate();
		// No reference date means no row at all, unlike the trust base, which falls back to "-".
		if (referenceDate == null) {
			return;
		}
		// create the Composite
		Composite comp = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		comp.setLayout(layout);
		GridData gd = new GridData(SWT.BEGINNING, SWT.NONE, true, false);
		// Keeps this row at least 80 pixels wide when space is short.
		gd.minimumWidth = 80;
		comp.setLayoutData(gd);

		Label label = new Label(comp, SWT.NONE);
		label.setText(Msg.getString("SignatureEntryComposite.label.referencedate")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		label.setLayoutData(gd);

		// A wrapping read-only Text instead of a Label, given the composite's background so it
		// looks like plain text while its content stays selectable.
		Text x = new Text(comp, SWT.WRAP | SWT.READ_ONLY);
		x.setText(DateFormat.getDateTimeInstance().format(referenceDate));
		x.setBackground(comp.getBackground());
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		x.setLayoutData(gd);
	}

	private void createSignatureStateComp(StateNode node) {
		SignatureStateComposite signature = new SignatureStateComposite(
				this, node);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 80;
		signature.setLayoutData(gd);
	}

	private void createTrustBaseComp(CertificateStateNode node) {

		// The node must not be null and its state must be an IVSCertificate.
		IVSCertificate certificateState = (IVSCertificate) node.getState();
		// Shown when the certificate has no trust base.
		String trustBase = "-"; //$NON-NLS-1$
		ITrustBase tb = certificateState.getTrustBase();
		if (tb != null) {
			trustBase = tb.getLabel();
		}

		// create the Composite
		Composite comp = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		comp.setLayout(layout);
		GridData gd = new GridData(SWT.BEGINNING, SWT.NONE, true, false);
		gd.minimumWidth = 80;
		comp.setLayoutData(gd);

		Label label = new Label(comp, SWT.NONE);
		label.setText(Msg.getString("SignatureEntryComposite.label.trustbase")); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		label.setLayoutData(gd);

		Text x = new Text(comp, SWT.WRAP | SWT.READ_ONLY);
		x.setText(trustBase);
		x.setBackground(comp.getBackground());
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		x.setLayoutData(gd);
	}

	protected Font getBoldFont() {
		if (boldFont == null) {
			// Takes name and height from the first FontData of the current font and only changes
			// the style to bold.
			FontData fontData = getFont().getFontData()[0];
			boldFont = new Font(getDisplay(), fontData.getName(),
					fontData.getHeight(), SWT.BOLD);
		}
		return boldFont;
	}

	@Override
	public Control getImpl() {
		return this;
	}

	protected IVSSignatureEntry getSignerInfoState() {
		return getSignerInfoStateNode().getState();
	}

	protected SignatureEntryStateNode getSignerInfoStateNode() {
		return signerInfoStateNode;
	}

	@Override
	public IViewState getViewState() {
		// No view state is saved, and setViewState ignores what it is given.
		return null;
	}

	protected void init() {
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		setLayout(layout);
		// Children are added in display order, because the single-column GridLayout stacks them as
		// created.
		if (showTitle) {
			Composite title = new SignatureLevelComposite(this,
					getSignerInfoStateNode());
			title.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		// signer name
		SignerNameComposite shortInfo = new SignerNameComposite(this,
				getSignerInfoState(), true);
		shortInfo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// the reference date
		createReferenceDateComp(getSignerInfoStateNode());
		// the trust base of the signer
		CertificateStateNode signer = getSignerInfoStateNode()
				.getCertificateStateNode();
		// The entry must have a certificate node, since createTrustBaseComp dereferences it.
		createTrustBaseComp(signer);

		// assertions
		Label l = new Label(this, SWT.NONE);
		l.setText(Msg.getString("SignatureEntryComposite.label.validity") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		// use the signature state here
		SignatureStateNode signatureNode = getSignerInfoStateNode()
				.getSignatureStateNode();

		// if digests are present, use the one with the highest state
		if( ! signatureNode.getDigestStateNodes().isEmpty() ) {
			// Picks the digest with the highest state value; the strict comparison keeps the
			// earlier node on ties, e.g. states 1, 3, 3 choose the first 3. With no digests no
			// digest row appears.
			DigestStateNode current = null;
			for (DigestStateNode node : signatureNode.getDigestStateNodes()) {
				if( current == null ) {
					current = node;
					continue;
				}
				if( node.getState().getState() > current.getState().getState()) {
					current = node;
				}
			}
			createSignatureStateComp(current);
		}
		
		// the raw signature under the signature node
		createSignatureStateComp(signatureNode.getSignatureStateNode());

		// the signer
		createSignatureStateComp(getSignerInfoStateNode()
				.getCertificateStateNode());

		// the attribute certificates
		List<CertificateStateNode> attributeCertificateStateNodes = getSignerInfoStateNode()
				.getAttributeCertificateStateNodes();
		// A null or empty list adds no rows; the same holds for the timestamps below.
		if (attributeCertificateStateNodes != null) {
			for (CertificateStateNode certificateNode : attributeCertificateStateNodes) {
				createSignatureStateComp(certificateNode);
			}
		}

		// the timestamps, if any
		List<TimestampStateNode> timestampStateNodes = getSignerInfoStateNode()
				.getTimestampStateNodes();
		if (timestampStateNodes != null) {
			for (TimestampStateNode tsNode : timestampStateNodes) {
				createSignatureStateComp(tsNode);
			}
		}

		// install a dispose listener to care for disposing resources
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Runs when the composite is disposed, so the bold font is freed together with it.
				onDispose();
			}
		});

		// if present, the qualification node
		DefaultQualificationStateNode node = getSignerInfoStateNode()
				.getQualificationStateNode();
		if (node != null) {
			// Apart from that case, every qualification state is shown, valid or not, and whatever
			// its severity.
			IValidationState state = node.getState();

			// an invalid qualification result with severity 2 is omitted
			if (state.getSeverity() == IValidationState.SEVERITY_INFO
					&& !state.isValid()) {
			} else {
				createSignatureStateComp(node);
			}
		}
	}

	protected void onDispose() {
		// always dispose resources
		if (boldFont != null && !boldFont.isDisposed()) {
			// The isDisposed check keeps an already disposed font from being disposed again.
			boldFont.dispose();
		}
	}

	@Override
	public void setViewState(IViewState viewState) {
		// nothing here
	}
}

/*
 * Lets the user choose between a certification signature and a regular one and, for certification,
 * pick a permissions level. The two radio buttons call selectCertificationYes or
 * selectCertificationNo, which keep the buttons exclusive and enable the permissions label and
 * combo only for certification. The initial choice and permission come from PDFDocumentSigner
 * reading the args. pageCommit writes "certificationSignature" and, only when certifying, the
 * chosen permission id as "permissions". The page hides itself when the wizard's document already
 * has a signed AcroForm.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;
import com.rentatix.security.method.pdf.signing.PDFDocumentSigner;

import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.signature.signing.EnumPermissions;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Ask users if they want to create a certification signature instead of a
 * regular (approval) signature.
 * 
 */
public class PDFCertificationPage extends
		AbstractSecurityWizardPage<PDFDocumentSignerWizard> {

	public static final String ID = PDFCertificationPage.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button certificationNoButton;
	private Button certificationYesButton;
	private ComboViewer permissionsCombo;
	private Label permissionsMessage;

	public PDFCertificationPage(final String pageName) {
		super(pageName);
		setTitle(Msg.getString("PDFCertificationPage.Title"));
		setDescription(Msg.getString("PDFCertificationPage.Description"));
		setMayBeSkipped(true);
	}

	@Override
	protected Composite createControlBodyScrolled(final Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Must run before the convertHorizontalDLUsToPixels calls below, which need the font
		// metrics taken here.
		initializeDialogUnits(composite);
		{
			GridLayout gridLayout = new GridLayout();
			GridLayoutTools.configureLayout(gridLayout, true);
			composite.setLayout(gridLayout);
		}

		Label certificationLabel = GridLayoutTools.createWrappingLabel(composite,
				SWT.NONE);
		{
			certificationLabel.setText(Msg
					.getString("PDFCertificationPage.CertificationMessage"));
		}

		certificationNoButton = new Button(composite, SWT.RADIO);
		certificationNoButton.setText(Msg
				.getString("PDFCertificationPage.LabelCertificationNo"));
		certificationNoButton.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(final SelectionEvent e) {
				selectCertificationNo();
			}
		});
		certificationYesButton = new Button(composite, SWT.RADIO);
		certificationYesButton.setText(Msg
				.getString("PDFCertificationPage.LabelCertificationYes"));
		certificationYesButton.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(final SelectionEvent e) {
				selectCertificationYes();
			}
		});

		permissionsMessage = new Label(composite, SWT.WRAP);
		permissionsMessage.setText(Msg
				.getString("PDFCertificationPage.PermissionsMessage"));
		GridData gd = new GridData();
		// Indents the permission label and combo by the standard dialog indent so they read as
		// part of the Yes choice.
		gd.horizontalIndent = this
				.convertHorizontalDLUsToPixels(IDialogConstants.INDENT);
		permissionsMessage.setLayoutData(gd);

		// READ_ONLY restricts the user to the listed EnumPermissions entries.
		Combo permissionsEntry = new Combo(composite, SWT.READ_ONLY);
		gd = new GridData();
		gd.horizontalIndent = this
				.convertHorizontalDLUsToPixels(IDialogConstants.INDENT);
		permissionsEntry.setLayoutData(gd);

		permissionsCombo = new ComboViewer(permissionsEntry);
		permissionsCombo.setLabelProvider(new EnumerationLabelProvider());
		permissionsCombo.setContentProvider(new EnumerationContentProvider());
		// The viewer lists the items of EnumPermissions.META through the enumeration content and
		// label providers.
		permissionsCombo.setInput(EnumPermissions.META);

		// The helpers are called directly because setting a button's selection from code fires no
		// selection event, so the listeners would not sync the enabled state.
		if (PDFDocumentSigner.isCertificationSignature(getArgs())) {
			selectCertificationYes();
		} else {
			selectCertificationNo();
		}

		// Done after setInput, since the selection has to be one of the viewer's elements.
		EnumPermissions permissions = PDFDocumentSigner.getPermissions(getArgs());
		permissionsCombo.setSelection(new StructuredSelection(permissions));

		return composite;
	}

	@Override
	public Image getImage() {
		// Loads the certificate icon at XLARGE size through this class's loader and the control's
		// display, so the control must already exist.
		return SWTTools.getImage("/icons/certificate", //$NON-NLS-1$
				PDFCertificationPage.class, PDFCertificationPage.class
						.getClassLoader(), EnumIconSize.XLARGE, getControl()
						.getDisplay(), true);
	}

	public String getSkipPageLabel() {
		return Msg.getString("PDFCertificationPage.SkipPageLabel");
	}

	/**
	 * Casts the wizard document's implementation to PDDocument; a document with no AcroForm counts
	 * as unsigned.
	 */
	protected boolean isDocumentSigned() {
		PDDocument pdDocument = (PDDocument) getWizard()
				.getDocument().getImpl();
		PDAcroForm acroForm = pdDocument.getAcroForm();
		return (acroForm != null) && acroForm.isSigned();
	}

	@Override
	public boolean isHidden() {
		// An already signed form hides the page whatever the superclass decides.
		if (isDocumentSigned()) {
			return true;
		}
		return super.isHidden();
	}

	@Override
	protected boolean pageCommit() {
		boolean certSig = certificationYesButton.getSelection();
		getArgs().put("certificationSignature",
				certSig);
		// The permissions key is written only when certifying; choosing No leaves any earlier
		// "permissions" entry in the args as it was.
		if (certSig) {
			// The combo is read-only and given a selection in createControlBodyScrolled, so the
			// first element is the chosen EnumPermissions.
			EnumPermissions permissions = (EnumPermissions) ((IStructuredSelection) permissionsCombo
					.getSelection()).getFirstElement();
			getArgs().put("permissions",
					permissions.getId());
		}
		return super.pageCommit();
	}

	/**
	 * Both buttons are set explicitly because calling setSelection on one radio button from code
	 * does not clear the other.
	 */
	protected void selectCertificationNo() {
		certificationNoButton.setSelection(true);
		certificationYesButton.setSelection(false);
		permissionsCombo.getCombo().setEnabled(false);
		permissionsMessage.setEnabled(false);
	}

	protected void selectCertificationYes() {
		certificationNoButton.setSelection(false);
		certificationYesButton.setSelection(true);
		permissionsCombo.getCombo().setEnabled(true);
		permissionsMessage.setEnabled(true);
	}

}

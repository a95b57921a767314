/*
 * Wizard page where the user chooses PDF permissions with eight checkboxes and types an owner
 * password twice. createControl builds an edit group on the left and print and extract groups on
 * the right. It preselects the boxes from the document's current standard handler flags, or from
 * -4 when there is none. pageVisible reads the chosen revision from the wizard arguments; for
 * revision 2 it disables and clears fill form, extract, assemble and high-quality print.
 * pageCommit writes the permission value and the owner password, null when empty, back into the
 * arguments.
 */
package com.rentatix.security.method.pdf.encryption.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.crypt.PermissionFlags;
import de.obvara.pdf.crypt.StandardSecurityHandler;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.st.STDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class EncryptorWizardPagePermissions extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button printButton;
	private Button modifyButton;
	private Button copyButton;
	private Button modifyAnnotationButton;
	private Button fillFormButton;
	private Button extractButton;
	private Button assembleButton;
	private Button printHighQualityButton;
	private Text textPassword1;
	private Text textPassword2;
	/**
	 * Starts at 4 and is replaced in pageVisible. While createControl preselects the boxes, this
	 * value decides whether the revision 2 rules apply.
	 */
	private int revision = 4;
	private ISystemSecurityHandler securityHandler;

	public EncryptorWizardPagePermissions(String pageName) {
		super(pageName);
		setTitle(Msg.getString("EncryptorWizardPagePermissions.title")); //$NON-NLS-1$
	}

	/**
	 * The page is complete exactly when both fields hold the same text. Two empty fields count as
	 * matching, so an empty password is accepted.
	 */
	protected void checkPassword() {
		if (textPassword1.getText().equals(textPassword2.getText())) {
			setPageComplete(true);
			setErrorMessage(null);
		} else {
			setPageComplete(false);
			setErrorMessage(Msg
					.getString("EncryptorWizardPagePermissions.pwdNotIdentical")); //$NON-NLS-1$
		}
	}

	private Button createButton(Composite parent, String labelText) {
		Button button = new Button(parent, SWT.CHECK);
		// Each checkbox is placed at the top-left of its cell and grabs extra space in both
		// directions.
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, true));
		button.setText(labelText);
		return button;
	}

	@Override
	public void createControl(Composite parent) {
		setMessage(Msg
				.getString("EncryptorWizardPagePermissions.permissionsMessage")); //$NON-NLS-1$
		Composite control = new Composite(parent, SWT.NONE);
		GridLayout controlLayout = new GridLayout(1, false);
		SWTTools.configureLayout(controlLayout, true);
		control.setLayout(controlLayout);

		Composite fieldComposite = new Composite(control, SWT.NONE);
		GridLayout fieldCompositeLayout = new GridLayout();
		SWTTools.configureLayout(fieldCompositeLayout, true);
		fieldCompositeLayout.numColumns = 2;
		fieldCompositeLayout.makeColumnsEqualWidth = false;
		fieldComposite.setLayout(fieldCompositeLayout);
		fieldComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Group editGroup = new Group(fieldComposite, SWT.NONE);
		editGroup
				.setText(Msg
						.getString("EncryptorWizardPagePermissions.permissionsEdit")); //$NON-NLS-1$
		GridLayout editCompositeLayout = new GridLayout();
		editCompositeLayout.numColumns = 1;
		editCompositeLayout.makeColumnsEqualWidth = false;
		editGroup.setLayout(editCompositeLayout);
		editGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite buttonsComposite = new Composite(fieldComposite, SWT.NONE);
		GridLayout rightLayout = new GridLayout();
		SWTTools.configureLayout(rightLayout, false);
		rightLayout.numColumns = 1;
		rightLayout.makeColumnsEqualWidth = false;
		buttonsComposite.setLayout(rightLayout);
		// The right-hand column spans two rows of the two-column field grid and fills
		// horizontally.
		GridData gridLayout = new GridData(SWT.FILL, 0, true,
				false);
		gridLayout.verticalSpan = 2;
		buttonsComposite.setLayoutData(gridLayout);

		Group printerGroup = new Group(buttonsComposite, SWT.NONE);
		printerGroup
				.setText(Msg
						.getString("EncryptorWizardPagePermissions.permissionsPrint")); //$NON-NLS-1$
		GridLayout printerGroupLayout = new GridLayout();
		printerGroupLayout.numColumns = 1;
		printerGroupLayout.makeColumnsEqualWidth = false;
		printerGroup.setLayout(printerGroupLayout);
		printerGroup.setLayoutData(new GridData(SWT.FILL, 0,
				true, false));

		Group extractGroup = new Group(buttonsComposite, SWT.NONE);
		extractGroup
				.setText(Msg
						.getString("EncryptorWizardPagePermissions.permissionsExtract")); //$NON-NLS-1$
		GridLayout extractGroupLayout = new GridLayout();
		extractGroupLayout.numColumns = 1;
		extractGroupLayout.makeColumnsEqualWidth = false;
		extractGroup.setLayout(extractGroupLayout);
		extractGroup.setLayoutData(new GridData(SWT.FILL, 0,
				true, false));

		printButton = createButton(printerGroup,
				Msg.getString("EncryptorWizardPagePermissions.print")); //$NON-NLS-1$
		// Unchecking print also unchecks and disables high-quality print. Checking print
		// re-enables high-quality print only when the revision is not 2; with revision 2 it stays
		// disabled and unchecked.
		printButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if (!printButton.getSelection()) {
					printHighQualityButton.setEnabled(false);
					printHighQualityButton.setSelection(false);
				} else {
					if (revision != 2) {
						printHighQualityButton.setEnabled(true);
					}
				}
			}
		});

		modifyButton = createButton(editGroup,
				Msg.getString("EncryptorWizardPagePermissions.modify")); //$NON-NLS-1$

		copyButton = createButton(extractGroup,
				Msg.getString("EncryptorWizardPagePermissions.copy")); //$NON-NLS-1$
		modifyAnnotationButton = createButton(editGroup,
				Msg.getString("EncryptorWizardPagePermissions.modifyAnnotation")); //$NON-NLS-1$
		fillFormButton = createButton(editGroup,
				Msg.getString("EncryptorWizardPagePermissions.fillForm")); //$NON-NLS-1$
		extractButton = createButton(extractGroup,
				Msg.getString("EncryptorWizardPagePermissions.extract")); //$NON-NLS-1$
		assembleButton = createButton(editGroup,
				Msg.getString("EncryptorWizardPagePermissions.assemble")); //$NON-NLS-1$
		printHighQualityButton = createButton(printerGroup,
				Msg.getString("EncryptorWizardPagePermissions.printHighQuality")); //$NON-NLS-1$

		// The password area sits below the permission groups in the single-column outer layout.
		Composite passwordComposite = new Composite(control, SWT.NONE);
		GridLayout passwordCompositeLayout = new GridLayout();
		SWTTools.configureLayout(passwordCompositeLayout, true);
		passwordCompositeLayout.numColumns = 2;
		passwordCompositeLayout.makeColumnsEqualWidth = false;
		passwordComposite.setLayout(passwordCompositeLayout);
		passwordComposite.setLayoutData(new GridData(SWT.FILL,
				0, true, false));

		Label setPasswordLabel = new Label(passwordComposite, SWT.WRAP);
		setPasswordLabel.setText(Msg
				.getString("EncryptorWizardPagePermissions.setPassword")); //$NON-NLS-1$
		GridData setPasswordLabelData = new GridData(
				SWT.FILL, 0, true, false);
		setPasswordLabelData.horizontalSpan = 2;
		// The minimum height is only honoured by the grid layout together with its other size
		// hints.
		setPasswordLabelData.minimumHeight = 20;
		setPasswordLabel.setLayoutData(setPasswordLabelData);

		Label labelUserPassword1 = new Label(passwordComposite, SWT.NONE);
		labelUserPassword1.setLayoutData(new GridData(SWT.BEGINNING, 0, false,
				false));
		labelUserPassword1
				.setText(Msg
						.getString("EncryptorWizardPagePermissions.ownerPassword1")); //$NON-NLS-1$

		this.textPassword1 = new Text(passwordComposite, SWT.PASSWORD
				| SWT.BORDER);
		this.textPassword1.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false,
				false));
		// The match check runs after each key release in either field, and the page's completion
		// state follows it.
		this.textPassword1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				checkPassword();
			}
		});
		Label labelUserPassword2 = new Label(passwordComposite, SWT.NONE);
		labelUserPassword2.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false,
				false));
		labelUserPassword2
				.setText(Msg
						.getString("EncryptorWizardPagePermissions.ownerPassword2")); //$NON-NLS-1$

		this.textPassword2 = new Text(passwordComposite, SWT.PASSWORD
				| SWT.BORDER);
		this.textPassword2.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false,
				false));
		this.textPassword2.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				checkPassword();
			}
		});
		// Local variable, filled from getSecurityHandler, which reads the document's current read
		// handler.
		ISystemSecurityHandler securityHandler = getSecurityHandler();
		if ((securityHandler != null)
				&& (securityHandler.getSecurityHandler() instanceof StandardSecurityHandler)) {
			int flags = ((StandardSecurityHandler) securityHandler
					.getSecurityHandler()).basicGetPermissionFlags();
			// Existing flags are shown only for a standard handler. An unencrypted document, or
			// any other handler type, falls back to the -4 preset instead.
			setPermissionSelection(flags);
		} else {
			setPermissionSelection(-4);
		}
		// At creation both fields are empty and match, so the page starts out complete.
		checkPassword();
		setControl(control);
	}

	protected IDocument getDocument() {
		return (IDocument) getArgs().get("document", null); //$NON-NLS-1$
	}

	private int getPermissions() {
		// Starts from -4 and then overwrites the eight flags the checkboxes control, so any other
		// bits keep their values from -4.
		PermissionFlags flags = new PermissionFlags(-4);
		flags.setMayPrint(printButton.getSelection());
		flags.setMayModify(modifyButton.getSelection());
		flags.setMayCopy(copyButton.getSelection());
		flags.setMayModifyAnnotation(modifyAnnotationButton.getSelection());
		flags.setMayFillForm(fillFormButton.getSelection());
		flags.setMayExtract(extractButton.getSelection());
		flags.setMayAssemble(assembleButton.getSelection());
		flags.setMayPrintHighQuality(printHighQualityButton.getSelection());
		return flags.getValue();
	}

	protected ISystemSecurityHandler getSecurityHandler() {
		STDocument pdDoc = ((PDDocument) getDocument().getImpl()).cosGetDoc()
				.stGetDoc();
		// Returns null when the document has no read security handler.
		return pdDoc.getReadSecurityHandler();
	}

	@Override
	protected boolean pageCommit() {
		// The key matches the encryptor's ARG_PERMISSIONS, so the factory reads this value as the
		// permission flags.
		getArgs().put("permissions", getPermissions()); //$NON-NLS-1$
		String text = textPassword1.getText();
		// An empty field becomes null, so the encryptor sets no owner password rather than an
		// empty one.
		if (StringTools.isEmpty(text)) {
			text = null;
		}
		getArgs().put("ownerPassword", text); //$NON-NLS-1$
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// Defaults to 2 when the argument is absent. The cast fails if the argument is present but
		// not an Integer.
		revision = (Integer) getArgs().get("revision", 2); //$NON-NLS-1$
		setEnabled();
	}

	/**
	 * The revision 2 branch both disables and clears the four extra boxes, so a stale selection
	 * cannot reach getPermissions. The final check keeps high-quality print tied to the print box,
	 * as the print listener does.
	 */
	private void setEnabled() {
		if (revision != 2) {
			fillFormButton.setEnabled(true);
			extractButton.setEnabled(true);
			assembleButton.setEnabled(true);
		} else {
			fillFormButton.setEnabled(false);
			fillFormButton.setSelection(false);
			extractButton.setEnabled(false);
			extractButton.setSelection(false);
			assembleButton.setEnabled(false);
			assembleButton.setSelection(false);
			printHighQualityButton.setEnabled(false);
			printHighQualityButton.setSelection(false);
		}
		// high quality print is NOK for encryption level 2 (R2)
		if ((revision != 2) && (printButton.getSelection())) {
			// Example: revision 4 with print checked enables high-quality print; unchecking print
			// disables it again.
			printHighQualityButton.setEnabled(true);
		} else {
			printHighQualityButton.setEnabled(false);
		}
	}

	/**
	 * The four basic flags always follow the given value. Example: flags -4 with revision 4 copies
	 * all eight flags from -4, while revision 2 forces the last four boxes off regardless of the
	 * flags.
	 */
	private void setPermissionSelection(int flags) {
		PermissionFlags permissionFlags = new PermissionFlags(flags);
		printButton.setSelection(permissionFlags.mayPrint());
		modifyButton.setSelection(permissionFlags.mayModify());
		copyButton.setSelection(permissionFlags.mayCopy());
		modifyAnnotationButton
				.setSelection(permissionFlags.mayModifyAnnotation());
		if (revision == 2) {
			fillFormButton.setSelection(false);
			extractButton.setSelection(false);
			assembleButton.setSelection(false);
			printHighQualityButton.setSelection(false);
		} else {
			fillFormButton.setSelection(permissionFlags.mayFillForm());
			extractButton.setSelection(permissionFlags.mayExtract());
			assembleButton.setSelection(permissionFlags.mayAssemble());
			printHighQualityButton.setSelection(permissionFlags
					.mayPrintHighQuality());
		}
	}
}

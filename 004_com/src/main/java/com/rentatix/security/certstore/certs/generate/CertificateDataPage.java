/*
 * Collects the subject name fields of a new certificate in a wizard page and passes them on as
 * named string arguments. createControl builds the labelled text inputs and a country combo. Each
 * text edit refreshes the wizard buttons, so completion is re-checked through isPageComplete and
 * checkInputs as the user types. pageCommit copies the current text of every field into getArgs()
 * under fixed keys, then delegates to the superclass. The widget fields stay null until
 * createControl has run, so the completion check first tests isControlCreated.
 */
package com.rentatix.security.certstore.certs.generate;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CertificateDataPage extends CommonWizardPage {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "CertificateData";

	private Combo combC;

	private Text textCn;

	private Text textGivenName;

	private Text textSurname;

	private Text textPseudonym;

	private Text textSt;
	
	private Text textLn;

	private Text textOn;

	private Text textOun;

	private Text textEmail;

	public CertificateDataPage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("CertificateDataPage.TitlePage"));
	}

	/**
	 * The page counts as filled in when at least one way of naming the subject is given: a common
	 * name on its own, a given name together with a surname, or a pseudonym. For example, a given
	 * name "Anna" with an empty surname, common name and pseudonym returns false. Adding any
	 * surname makes it true. Emptiness is decided by StringTools.isEmpty.
	 */
	protected boolean checkInputs() {
		if (!StringTools.isEmpty(textCn.getText())) {
			return true;
		}
		if (!StringTools.isEmpty(textGivenName.getText()) && !StringTools.isEmpty(textSurname.getText())) {
			return true;
		}
		if (!StringTools.isEmpty(textPseudonym.getText())) {
			return true;
		}
		return false;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, true);
		composite.setLayout(gridLayout);

		Label labelInfo = new Label(composite, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		data.horizontalSpan = 2;
		labelInfo.setLayoutData(data);
		labelInfo.setText(Msg.getString("CertificateDataPage.Dialog.Label.Infotext"));

		Group groupCert = new Group(composite, SWT.NONE);
		groupCert.setText(Msg.getString("CertificateDataPage.Dialog.Group.Certificate"));
		// The group uses the same two-column layout as the page, so each label lands in the first
		// column and its input in the second.
		groupCert.setLayout(gridLayout);
		data = new GridData(SWT.FILL, SWT.NONE, true, false);
		data.horizontalSpan = 2;
		groupCert.setLayoutData(data);

		// Rows appear in call order. Each number is the most characters that field accepts.
		textCn = createTextInput(groupCert, 200, Msg.getString("CertificateDataPage.Dialog.Label.CN"));
		textGivenName = createTextInput(groupCert, 50, Msg.getString("CertificateDataPage.Dialog.Label.GIVENNAME"));
		textSurname = createTextInput(groupCert, 50, Msg.getString("CertificateDataPage.Dialog.Label.SURNAME"));
		textPseudonym = createTextInput(groupCert, 50, Msg.getString("CertificateDataPage.Dialog.Label.PSEUDONYM"));
		textEmail = createTextInput(groupCert, 40, Msg.getString("CertificateDataPage.Dialog.Label.EMAIL"));
		textLn = createTextInput(groupCert, 100, Msg.getString("CertificateDataPage.Dialog.Label.L"));
		textSt = createTextInput(groupCert, 100, Msg.getString("CertificateDataPage.Dialog.Label.ST"));
		textOn = createTextInput(groupCert, 200, Msg.getString("CertificateDataPage.Dialog.Label.O"));
		textOun = createTextInput(groupCert, 100, Msg.getString("CertificateDataPage.Dialog.Label.OU"));

		Label labelC = new Label(groupCert, SWT.NONE);
		labelC.setText(Msg.getString("CertificateDataPage.Dialog.Label.C"));
		// Without READ_ONLY the drop-down is editable, so the user can pick a listed entry or type
		// any other text. pageCommit stores whatever text the combo shows.
		combC = new Combo(groupCert, SWT.DROP_DOWN);
		data = new GridData(SWT.FILL, SWT.NONE, true, false);
		combC.setLayoutData(data);

		// The leading empty entry lets the country stay unset. The other two entries come from the
		// message bundle.
		combC.setItems(new String[] {
				"", 
				Msg.getString("CertificateDataPage.Dialog.Combo.Country.0" ), 
				Msg.getString("CertificateDataPage.Dialog.Combo.Country.1")});


		setControl(composite);

	}

	/**
	 * Adds one label and one bordered, horizontally stretching text field as two consecutive cells
	 * of the parent's grid. It caps the field at textLimit characters and makes every edit refresh
	 * the wizard buttons, so the completion state follows the input while typing.
	 */
	protected Text createTextInput(Composite composite, int textLimit, String label) {
		Label inputLabel = new Label(composite, SWT.NONE);
		inputLabel.setText(label);
		Text inputText = new Text(composite, SWT.BORDER);
		inputText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		inputText.setTextLimit(textLimit);
		inputText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				getContainer().updateButtons();
			}
		});

		return inputText;
	}

	@Override
	public boolean isPageComplete() {
		// Before createControl the text fields are still null and checkInputs cannot run, so the
		// page is reported as incomplete instead.
		if (!isControlCreated()) {
			return false;
		}
		return checkInputs();
	}

	@Override
	protected boolean pageCommit() {
		// Every field is stored, including blank ones, so a field the user skipped arrives as an
		// empty string.
		getArgs().put("country", combC.getText());
		getArgs().put("location", textLn.getText());
		getArgs().put("name", textCn.getText());
		getArgs().put("givenName", textGivenName.getText());
		getArgs().put("surname", textSurname.getText());
		getArgs().put("pseudonym", textPseudonym.getText());
		getArgs().put("email", textEmail.getText());
		getArgs().put("organization", textOn.getText());
		getArgs().put("organizationalUnit", textOun.getText());
		getArgs().put("state", textSt.getText());
		return super.pageCommit();
	}

}

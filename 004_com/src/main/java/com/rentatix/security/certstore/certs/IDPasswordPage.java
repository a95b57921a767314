/*
 * Wizard page with one masked text field whose value is kept in the wizard args under a
 * configurable name. The arg name must be set before createControl, since readValues prefills the
 * field from that arg and pageCommit stores into it. Each edit calls updateButtons so the wizard
 * re-asks isPageComplete, which is satisfied when the page is hidden or skipped, or the trimmed
 * text is not empty.
 */
package com.rentatix.security.certstore.certs;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Ask for a password interactively.
 * 
 */
public class IDPasswordPage extends CommonWizardPage {
	/**
	 * The message bundle for localization.
	 * 
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "IDPassword"; //$NON-NLS-1$

	/**
	 * The args key read and written by this page; subclasses set it in their constructor.
	 */
	private String idPasswordArgName;

	private Label idPasswordLabel;
	protected Text idPasswordText;

	/**
	 * Creates a new instance.
	 * 
	 */
	public IDPasswordPage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("IDPasswordPage.TitlePage")); //$NON-NLS-1$
		setDescription(Msg.getString("IDPasswordPage.DescriptionPage")); //$NON-NLS-1$

	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		idPasswordLabel = new Label(composite, SWT.NONE);
		idPasswordLabel.setText(Msg.getString("IDPasswordPage.LabelIdPassword")); //$NON-NLS-1$

		// SWT.PASSWORD masks the typed characters.
		idPasswordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		idPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		idPasswordText.addModifyListener(e -> {
			getWizard().getContainer().updateButtons();
		});
		readValues();
		setControl(composite);
	}

	public String getIdPasswordArgName() {
		return idPasswordArgName;
	}

	/**
	 * @see com.rentatix.claptz.common.wizard.swt.CommonWizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		// Hidden and skip checks run before the control check, so a page that is never shown does
		// not block the wizard.
		if (isHidden())
			return true;
		if (isSkipPage())
			return true;
		if (!isControlCreated())
			return false;
		// Whitespace-only input counts as empty.
		if (idPasswordText.getText().trim().length() == 0)
			return false;
		return true;
	}

	/**
	 * Read the input data and present it to the args.
	 * 
	 * @see com.rentatix.claptz.common.wizard.swt.CommonWizardPage#pageCommit()
	 */
	@Override
	protected boolean pageCommit() {
		// The untrimmed text is stored only when non-empty; an empty field leaves any value
		// already in the args unchanged.
		if (idPasswordText.getText().length() > 0) {
			getArgs().put(getIdPasswordArgName(), idPasswordText.getText());
		}
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		idPasswordLabel.setVisible(true);
		idPasswordText.setVisible(true);
		// Focus goes to the field each time the page becomes visible, so the user can type at
		// once.
		idPasswordText.setFocus();
	}

	/**
	 * Read values from args and transfer them to the ui.
	 * 
	 */
	protected void readValues() {
		String value = ArgTools.getString(getArgs(), getIdPasswordArgName(),
				null);
		if (value != null) {
			idPasswordText.setText(value);
		}
	}

	public void setIdPasswordArgName(String idPasswordArgName) {
		this.idPasswordArgName = idPasswordArgName;
	}

}

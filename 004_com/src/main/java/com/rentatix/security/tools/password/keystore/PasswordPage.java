/*
 * A wizard page that asks for new passwords for the key store held by the wizard's KeyStoreFacade:
 * a key (ID) password when the facade needs one, and a store password when its store credential
 * exists and is not optional. Which fields appear depends on those two tests, so
 * createContentControl builds the fields and pageVisible rebuilds them each time the page is
 * shown. Every edit calls update, which sets the error message and refreshes the wizard buttons,
 * and isPageComplete repeats the same checks. pageCommit puts the typed passwords into the wizard
 * args as char arrays under newPassword and newStorePassword, the keys the fields are also
 * prefilled from.
 */
package com.rentatix.security.tools.password.keystore;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.security.certificate.provider.keystore.ICredential;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PasswordPage extends CommonWizardPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public final static String PAGE_NAME = "Password";

	/**
	 * Child of the outer panel that holds the fields; it is replaced on each pageVisible. The
	 * widget fields below stay null when their password is not needed, and getText and
	 * getSelection turn that into "" and false.
	 */
	private Composite contentControl;
	private Button storePasswordRetainCheck;
	private Button storePasswordSameCheck;
	private Label storePasswordLabel;
	private Text storePasswordText;
	private Label idPasswordLabel;
	private Text idPasswordText;

	public PasswordPage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("PasswordPage.TitlePage")); //$NON-NLS-1$
	}

	protected Composite createContentControl(Composite parent) {
		final Composite panel = new Composite(parent, SWT.NONE);
		final GridLayout gridLayout = new GridLayout(2, false);
		panel.setLayout(gridLayout);
		// Both tests are read once here. The same-password check is created only when both
		// passwords are needed, since it copies the key password into the store password.
		final boolean keyPasswordNeeded = isKeyPasswordNeeded();
		final boolean storePasswordNeeded = isStorePasswordNeeded();
		final boolean bothNeeded = keyPasswordNeeded && storePasswordNeeded;
		if (keyPasswordNeeded) {
			idPasswordLabel = new Label(panel, SWT.NONE);
			idPasswordLabel.setText(Msg.getString("PasswordPage.LabelIdPassword")); //$NON-NLS-1$
			idPasswordText = new Text(panel, SWT.PASSWORD | SWT.BORDER);
			idPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			idPasswordText.setText(ArgTools.getString(getArgs(),
					"newPassword", "")); //$NON-NLS-1$ //$NON-NLS-2$
			idPasswordText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					update();
				}
			});
		}
		if (bothNeeded) {
			storePasswordSameCheck = new Button(panel, SWT.CHECK);
			final GridData gridData = new GridData(SWT.FILL, SWT.NONE, true,
					false);
			gridData.horizontalSpan = 2;
			storePasswordSameCheck.setLayoutData(gridData);
			storePasswordSameCheck.setText(Msg
					.getString("PasswordPage.LabelStorePasswordSame")); //$NON-NLS-1$
			storePasswordSameCheck
					.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							update();
						}
					});
		}
		if (storePasswordNeeded) {
			storePasswordLabel = new Label(panel, SWT.NONE);
			storePasswordLabel
					.setText(Msg.getString("PasswordPage.LabelStorePassword")); //$NON-NLS-1$
			storePasswordText = new Text(panel, SWT.PASSWORD | SWT.BORDER);
			storePasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			storePasswordText.setText(ArgTools.getString(getArgs(),
					"newStorePassword", "")); //$NON-NLS-1$ //$NON-NLS-2$
			storePasswordText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					update();
				}
			});
		}
		// Sets the first error message and button state for the prefilled values.
		update();
		return panel;
	}

	@Override
	public void createControl(Composite parent) {
		final Composite panel = new Composite(parent, SWT.NONE);
		final GridLayout gridLayout = new GridLayout(1, false);
		panel.setLayout(gridLayout);
		setControl(panel);
		contentControl = createContentControl(panel);
		contentControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
	}

	protected KeyStoreFacade getFacade() {
		return getWizard().getFacade();
	}

	/**
	 * Null-safe read for widgets absent from the current layout; a missing same-password check
	 * counts as unchecked, so the store text is then required.
	 */
	protected boolean getSelection(Button button) {
		if (button == null) {
			return false;
		}
		return button.getSelection();
	}

	protected String getText(Text text) {
		if (text == null) {
			return ""; //$NON-NLS-1$
		}
		return text.getText();
	}

	@Override
	public KeystorePasswordChangerWizard getWizard() {
		return (KeystorePasswordChangerWizard) super.getWizard();
	}

	protected boolean isKeyPasswordNeeded() {
		final KeyStoreFacade facade = getFacade();
		if (facade == null) {
			return false;
		} else {
			return facade.needsKeyPassword();
		}
	}

	/**
	 * Example: both passwords needed, same-password checked, key password "abc", store field
	 * empty: the store test is skipped and the page is complete. Before createControl it is false,
	 * since no fields exist yet.
	 */
	@Override
	public boolean isPageComplete() {
		if (!isControlCreated()) {
			return false;
		}
		if (isKeyPasswordNeeded()) {
			if (StringTools.isEmpty(getText(idPasswordText))) {
				return false;
			}
		}
		if (isStorePasswordNeeded()) {
			if (!getSelection(storePasswordSameCheck)) {
				if (StringTools.isEmpty(getText(storePasswordText))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A store password is asked for only when the facade has a key store credential that is
	 * non-null and not optional; a null facade asks for nothing.
	 */
	protected boolean isStorePasswordNeeded() {
		final KeyStoreFacade facade = getFacade();
		if (facade == null) {
			return false;
		} else {
			final ICredential keyStoreCredential = facade
					.getKeyStoreCredential();
			return !(keyStoreCredential == null || keyStoreCredential
					.isOptional());
		}
	}

	@Override
	protected boolean pageCommit() {
		char[] idChars = null;
		if (isKeyPasswordNeeded()) {
			idChars = idPasswordText.getText().toCharArray();
			getArgs().put("newPassword", idChars); //$NON-NLS-1$
		}
		if (isStorePasswordNeeded()) {
			char[] storeChars = null;
			// With the same-password check selected, newStorePassword gets the very array just
			// stored under newPassword, not a copy of it.
			if (getSelection(storePasswordSameCheck)) {
				storeChars = idChars;
			} else {
				storeChars = storePasswordText.getText().toCharArray();
			}
			getArgs().put("newStorePassword", storeChars); //$NON-NLS-1$
		}
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// rebuild the fields, as the needed passwords depend on the current facade
		contentControl.dispose();
		// Nulling the fields stops update, isPageComplete and pageCommit from reaching disposed
		// widgets or those of a password no longer needed.
		idPasswordLabel = null;
		idPasswordText = null;
		storePasswordLabel = null;
		storePasswordText = null;
		storePasswordSameCheck = null;
		final Composite control = (Composite) getControl();
		contentControl = createContentControl(control);
		contentControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		// Needed so the new child composite is sized and shown in the existing panel.
		control.layout();
		update();
	}

	@Override
	protected void update() {
		boolean valid = true;
		final boolean keyPasswordNeeded = isKeyPasswordNeeded();
		final boolean storePasswordNeeded = isStorePasswordNeeded();
		final boolean bothNeeded = keyPasswordNeeded && storePasswordNeeded;
		// While the same-password check is selected, the store label and field are greyed out,
		// since their value is then ignored.
		if (bothNeeded) {
			final boolean disableStorePasswordText = bothNeeded
					&& storePasswordSameCheck.getSelection();
			storePasswordLabel.setEnabled(!disableStorePasswordText);
			storePasswordText.setEnabled(!disableStorePasswordText);
		}

		// Only the first failing test sets its message: valid skips the store test once the key
		// password is missing.
		if (valid && keyPasswordNeeded) {
			if (StringTools.isEmpty(getText(idPasswordText))) {
				setErrorMessage(Msg
						.getString("PasswordPage.ErrorIDPasswordEmpty")); //$NON-NLS-1$
				valid = false;
			}
		}
		if (valid && storePasswordNeeded) {
			if (!getSelection(storePasswordSameCheck)) {
				if (StringTools.isEmpty(getText(storePasswordText))) {
					setErrorMessage(Msg
							.getString("PasswordPage.ErrorStorePasswordEmpty")); //$NON-NLS-1$
					valid = false;
				}
			}
		}
		// No test failed, so any earlier error message is cleared.
		if (valid) {
			setErrorMessage(null);
		}
		getWizard().getContainer().updateButtons();
	}
}

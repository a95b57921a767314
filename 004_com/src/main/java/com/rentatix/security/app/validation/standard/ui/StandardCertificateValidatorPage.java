/*
 * Offers a wizard page with three radio buttons for choosing the reference date of a validation:
 * the current date, the certificate's notBefore date, or a custom date from a date picker. Each
 * button's selection listener calls update, which selects that button, clears the other two,
 * enables the picker only for the custom choice and refreshes the wizard buttons. isPageComplete
 * requires one choice, and for the custom choice also a picked date. pageCommit writes the chosen
 * date into the wizard args under "referenceDate", using null for the current date.
 */
package com.rentatix.security.app.validation.standard.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * The StandardCertificateValidatorPage provides the ability to select which
 * date to use for validation of the certificate.
 * 
 */
public class StandardCertificateValidatorPage extends CommonWizardPage
		implements Listener {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "StandardCertificateValidator"; //$NON-NLS-1$

	private Button currentDateButton;

	private Button customDateButton;

	/**
	 * Picker for the custom date; enabled only while the custom radio button is selected.
	 */
	private CDateTime customDateText;

	private Button issuingDateButton;

	public StandardCertificateValidatorPage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("StandardCertificateValidatorPage.Title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {

		Composite control = new Composite(parent, SWT.NULL);

		FormLayout layout = new FormLayout();
		SWTTools.configureLayout(layout, true);
		control.setLayout(layout);

		Label label = new Label(control, SWT.WRAP);
		label.setText(Msg
				.getString("StandardCertificateValidatorPage.LabelChooseReferenceDate")); //$NON-NLS-1$
		FormData formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);

		currentDateButton = new Button(control, SWT.RADIO);
		currentDateButton
				.setText(Msg
						.getString("StandardCertificateValidatorPage.LabelCurrentDate")); //$NON-NLS-1$
		FormData formData1 = new FormData();
		// Each following control is attached 10 pixels below the one before it, so the radio
		// buttons stack vertically under the label.
		formData1.top = new FormAttachment(label, 10);
		formData1.left = new FormAttachment(0);
		currentDateButton.setLayoutData(formData1);
		currentDateButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				update(currentDateButton);
			}
		});

		issuingDateButton = new Button(control, SWT.RADIO);
		issuingDateButton
				.setText(Msg
						.getString("StandardCertificateValidatorPage.LabelIssuingDate")); //$NON-NLS-1$
		FormData formData2 = new FormData();
		formData2.top = new FormAttachment(currentDateButton, 10);
		formData2.left = new FormAttachment(0);
		issuingDateButton.setLayoutData(formData2);
		issuingDateButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				update(issuingDateButton);
			}
		});

		customDateButton = new Button(control, SWT.RADIO);
		customDateButton
				.setText(Msg
						.getString("StandardCertificateValidatorPage.LabelCustomDate")); //$NON-NLS-1$
		FormData formData3 = new FormData();
		formData3.top = new FormAttachment(issuingDateButton, 10);
		formData3.left = new FormAttachment(0);
		customDateButton.setLayoutData(formData3);
		customDateButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				update(customDateButton);
			}
		});

		customDateText = new CDateTime(control, 100663297);
		FormData formData4 = new FormData();
		formData4.top = new FormAttachment(customDateButton, 5);
		// FormAttachment(10) puts the left edge at 10 percent of the parent's width, indenting the
		// picker under its radio button.
		formData4.left = new FormAttachment(10);
		formData4.width = 140;
		customDateText.setLayoutData(formData4);
		customDateText.setFormat(10485760);
		// Starting with the current date means validateCustomDate is true as soon as the custom
		// button is chosen.
		customDateText.setSelection(DateEnvironment.get().now());
		customDateText.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				update(customDateText);
			}
		});
		// For the picker, update matches none of its button branches, so typing or picking only
		// refreshes the wizard buttons.
		customDateText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				update(customDateText);
			}
		});

		// Must come after all controls exist, because it goes through deselectCustomDateButton,
		// which also disables customDateText.
		selectCurrentDateButton();

		setControl(control);
	}

	protected void deselectCurrentDateButton() {
		// The null checks let these deselect methods run before createControl without failing.
		if (currentDateButton == null)
			return;
		currentDateButton.setSelection(false);
	}

	protected void deselectCustomDateButton() {
		if (customDateButton == null)
			return;
		customDateButton.setSelection(false);
		customDateText.setEnabled(false);
	}

	protected void deselectIssuingDateButton() {
		if (issuingDateButton == null)
			return;
		issuingDateButton.setSelection(false);
	}

	/**
	 * Resolves the certificate from the wizard args under "certificate" via the certificate
	 * provider; failures surface as ObjectCreationException.
	 */
	protected IX509Certificate getCertificate() throws ObjectCreationException {
		return CertificateProviderTools.getCertificate(getArgs(),
				"certificate", CertificateProvider.get()); //$NON-NLS-1$
	}

	@Override
	public void handleEvent(Event event) {
		getWizard().getContainer().updateButtons();
	}

	@Override
	public boolean isPageComplete() {
		// Before createControl all three buttons are null, so each check returns false and the
		// page counts as incomplete.
		return validateCurrentDate() || validateIssuingDate()
				|| validateCustomDate();
	}

	@Override
	protected boolean pageCommit() {
		// Stays null when the current-date button is selected, and also when no button is
		// selected.
		Date referenceDate = null;
		if (!currentDateButton.getSelection()) {
			if (issuingDateButton.getSelection()) {
				try {
					// Any failure to get the certificate or its notBefore date is logged as a
					// warning, and returning false stops the commit.
					referenceDate = getCertificate().getNotBefore();
				} catch (Exception e) {
					Log.log(Level.WARN, e.getMessage(), e);
					return false;
				}
			} else if (customDateButton.getSelection()) {
				referenceDate = customDateText.getSelection();
			}
		}
		// Written even when null, so a date from an earlier commit is replaced rather than kept.
		getArgs().put("referenceDate", referenceDate); //$NON-NLS-1$
		return super.pageCommit();
	}

	/**
	 * Keeps exactly one button selected; for example, choosing the issuing date clears the other
	 * two and disables the picker.
	 */
	protected void selectCurrentDateButton() {
		currentDateButton.setSelection(true);
		deselectCustomDateButton();
		deselectIssuingDateButton();
	}

	protected void selectCustomDateButton() {
		customDateButton.setSelection(true);
		customDateText.setEnabled(true);
		deselectIssuingDateButton();
		deselectCurrentDateButton();
	}

	protected void selectIssuingDateButton() {
		issuingDateButton.setSelection(true);
		deselectCustomDateButton();
		deselectCurrentDateButton();
	}

	protected void update(Control control) {
		// The checks are separate ifs, but a control matches at most one of them, and every call
		// ends by refreshing the wizard buttons.
		if (control == currentDateButton) {
			selectCurrentDateButton();
		}
		if (control == issuingDateButton) {
			selectIssuingDateButton();
		}
		if (control == customDateButton) {
			selectCustomDateButton();
		}
		getWizard().getContainer().updateButtons();
	}

	private boolean validateCurrentDate() {
		if (currentDateButton == null) {
			return false;
		}
		return currentDateButton.getSelection();
	}

	private boolean validateCustomDate() {
		if (customDateButton == null) {
			return false;
		}
		// The custom choice counts as complete only while the picker holds a date, so clearing the
		// picker leaves the page incomplete.
		return customDateButton.getSelection()
				&& customDateText.getSelection() != null;
	}

	private boolean validateIssuingDate() {
		if (issuingDateButton == null) {
			return false;
		}
		return issuingDateButton.getSelection();
	}

}

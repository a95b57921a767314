/*
 * Wizard page that lets the user choose the reference date for validation: the signing date, the
 * current date or a custom date entered in a date-time field. Three radio buttons are kept to a
 * single selection by the select and deselect helpers, which update calls for each clicked button;
 * the date field is enabled only through selectCustomDateButton and disabled by
 * deselectCustomDateButton. The page is complete when any option is chosen, with the custom option
 * also needing a non-null date. On commit the chosen date is stored under referenceDate in the
 * wizard arguments, with null standing for the signing date.
 */
package com.rentatix.security.document.validation.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;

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

public class ReferenceTimePage extends CommonWizardPage implements Listener {
	@SuppressWarnings("hiding")
	private static final ILogger Log = PACKAGE.Log;
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "StandardCertificateValidator";

	private Button currentDateButton;
	private Button customDateButton;
	private CDateTime customDateText;
	private Button signingDateButton;

	public ReferenceTimePage() {
		super(PAGE_NAME);

		setTitle(Msg.getString("ReferenceTimePage.Title")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		SWTTools.configureLayout(layout, true);
		composite.setLayout(layout);

		Label labelDescription = new Label(composite, SWT.WRAP);
		labelDescription.setText(Msg.getString("ReferenceTimePage.LabelChooseReferenceDate")); //$NON-NLS-1$
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);

		signingDateButton = new Button(composite, SWT.RADIO);
		signingDateButton.setText(Msg.getString("ReferenceTimePage.LabelSigningDate")); //$NON-NLS-1$
		data = new FormData();
		// Each radio is attached 10 pixels below the control above it and to the left edge,
		// stacking them in the order signing, current, custom.
		data.top = new FormAttachment(labelDescription, 10);
		data.left = new FormAttachment(0);
		signingDateButton.setLayoutData(data);
		// Each radio listener passes its own button to update, which picks the matching select
		// helper.
		signingDateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				update(signingDateButton);
			}
		});

		currentDateButton = new Button(composite, SWT.RADIO);
		currentDateButton.setText(Msg.getString("ReferenceTimePage.LabelCurrentDate")); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(signingDateButton, 10);
		data.left = new FormAttachment(0);
		currentDateButton.setLayoutData(data);
		currentDateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				update(currentDateButton);
			}
		});

		customDateButton = new Button(composite, SWT.RADIO);
		customDateButton.setText(Msg.getString("ReferenceTimePage.LabelCustomDate")); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(currentDateButton, 10);
		data.left = new FormAttachment(0);
		customDateButton.setLayoutData(data);
		customDateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				update(customDateButton);
			}
		});

		customDateText = new CDateTime(composite, 100663297);
		data = new FormData();
		// The field sits 5 pixels below the custom radio, starts at 10 percent of the width, is
		// 140 pixels wide, and starts out holding the current time from DateEnvironment.
		data.top = new FormAttachment(customDateButton, 5);
		data.left = new FormAttachment(10);
		data.width = 140;
		customDateText.setLayoutData(data);
		customDateText.setFormat(10485760);
		Date value = DateEnvironment.get().now();
		customDateText.setSelection(value);
		// Both selection and modify events pass the field to update; as it matches no radio,
		// update only refreshes the wizard buttons, so completeness is rechecked as the date
		// changes.
		customDateText.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				update(customDateText);
			}
		});

		customDateText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				update(customDateText);
			}
		});

		// Signing date is the initial choice, which also disables the date field; this must come
		// after all four widgets exist, since the helpers touch them.
		selectSigningDateButton();

		setControl(composite);
	}

	/**
	 * Each deselect helper returns quietly if createControl has not yet built its button.
	 */
	protected void deselectCurrentDateButton() {
		if (currentDateButton == null) {
			return;
		}
		currentDateButton.setSelection(false);
	}

	/**
	 * Disabling the field here means a custom date can only be edited while its radio is selected.
	 */
	protected void deselectCustomDateButton() {
		if (customDateButton == null) {
			return;
		}
		customDateButton.setSelection(false);
		customDateText.setEnabled(false);
	}

	protected void deselectSigningDateButton() {
		if (signingDateButton == null) {
			return;
		}
		signingDateButton.setSelection(false);
	}

	@Override
	public void handleEvent(Event event) {
		getWizard().getContainer().updateButtons();
	}

	@Override
	public boolean isPageComplete() {
		// Null checks in the validators make this false before createControl runs. Example: custom
		// selected but the field holding null gives false for all three, so the page reports
		// incomplete.
		return validateCurrentDate() || validateSigningDate() || validateCustomDate();
	}

	@Override
	protected boolean pageCommit() {
		// The signing choice and a state with no radio selected both leave null; the current date
		// is read at commit time, not when its radio was clicked.
		Date date = null;
		if (currentDateButton.getSelection()) {
			date = DateEnvironment.get().now();
		} else if (signingDateButton.getSelection()) {
			date = null;
		} else if (customDateButton.getSelection()) {
			date = customDateText.getSelection();
		}
		getArgs().put("referenceDate", date);
		return super.pageCommit();
	}

	/**
	 * Each select helper sets its own radio and clears the other two, keeping one option selected.
	 */
	protected void selectCurrentDateButton() {
		currentDateButton.setSelection(true);
		deselectCustomDateButton();
		deselectSigningDateButton();
	}

	protected void selectCustomDateButton() {
		customDateButton.setSelection(true);
		customDateText.setEnabled(true);
		deselectSigningDateButton();
		deselectCurrentDateButton();
	}

	protected void selectSigningDateButton() {
		signingDateButton.setSelection(true);
		deselectCustomDateButton();
		deselectCurrentDateButton();
	}

	/**
	 * Compares by identity against each radio; a control that matches none, such as the date
	 * field, goes straight to the button refresh after the state change.
	 */
	protected void update(Control component) {
		if (component == currentDateButton) {
			selectCurrentDateButton();
		}
		if (component == signingDateButton) {
			selectSigningDateButton();
		}
		if (component == customDateButton) {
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
		return customDateButton.getSelection() && customDateText.getSelection() != null;
	}

	private boolean validateSigningDate() {
		if (signingDateButton == null) {
			return false;
		}
		return signingDateButton.getSelection();
	}

}

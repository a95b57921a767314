/*
 * Edits the signature validation settings: whether qualification is checked, which CommonPKI
 * profile is used, which qualification severity applies, and whether validation runs when a
 * document opens. createControl builds the widgets and ends with initializeValues, which loads the
 * "validationContext" preferences node and the ValidationEnvironment flag into them. Each checkbox
 * and radio change calls updateQualificationRules, which enables or disables the dependent
 * controls and re-syncs the radios from the severity. pageCommit maps the widgets back to
 * preferences, with the severity computed by createSeverityItem.
 */
package com.rentatix.security.app.validation.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.security.app.validation.ValidationEnvironment;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Preferences related to PDF signature validation.
 * 
 */
public class SignatureValidationPreferencePage extends
		CommonPreferencesPage {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	private ComboViewer profileCombo;
	private Button validateOnDocOpenButton;
	private Button sigLevelQualified;
	private Button sigLevelAdvanced;
	private Button checkQualificationButton;
	private Button sigLevelAdvancedWarning;
	private Composite composite;

	public SignatureValidationPreferencePage() {
		super(Msg.getString("SignatureValidationPreferencePage.TitlePage")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		composite = createControlScrolledPanel(parent, 1);
		// Must run before convertHorizontalDLUsToPixels is used further down, because that
		// conversion relies on the font metrics set up here.
		initializeDialogUnits(composite);

		final Group group = new Group(composite, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, 0, true, false));
		group.setText(Msg
				.getString("SignatureValidationPreferencePage.validationRules")); //$NON-NLS-1$
		// Two columns let the profile label and combo share a row. Every other control in the
		// group spans both columns through a horizontal span of 2.
		GridLayout gl = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gl, true);
		group.setLayout(gl);

		checkQualificationButton = new Button(group, SWT.CHECK);
		checkQualificationButton
				.setText(Msg
						.getString("SignatureValidationPreferencePage.checkQualificationLabel")); //$NON-NLS-1$
		checkQualificationButton.setLayoutData(new GridData(0,
				0, false, false, 2, 1));
		checkQualificationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateQualificationRules();
			}
		});

		Label profileLabel = new Label(group, SWT.NONE);
		profileLabel.setText(Msg
				.getString("SignatureValidationPreferencePage.profileLabel")); //$NON-NLS-1$

		Combo profileCombo1 = new Combo(group, SWT.READ_ONLY);
		profileCombo = new ComboViewer(profileCombo1);
		profileCombo.setLabelProvider(new EnumerationLabelProvider());
		profileCombo.setContentProvider(new EnumerationContentProvider());
		// The combo lists the items of CommonPKIProfile.META and shows them through the
		// enumeration label and content providers.
		profileCombo.setInput(CommonPKIProfile.META);

		// Qualified and Advanced are the only radios in the group, so SWT keeps at most one of
		// them selected. Clicking Qualified makes createSeverityItem yield ERROR, which disables
		// the warning checkbox.
		sigLevelQualified = new Button(group, SWT.RADIO);
		sigLevelQualified.setLayoutData(new GridData(0, 0,
				false, false, 2, 1));
		sigLevelQualified
				.setText(Msg
						.getString("SignatureValidationPreferencePage.sigLevelQualified.label")); //$NON-NLS-1$
		sigLevelQualified.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateQualificationRules();
			}
		});

		sigLevelAdvanced = new Button(group, SWT.RADIO);
		sigLevelAdvanced.setLayoutData(new GridData(0, 0,
				false, false, 2, 1));
		sigLevelAdvanced
				.setText(Msg
						.getString("SignatureValidationPreferencePage.sigLevelAdvanced.label")); //$NON-NLS-1$
		sigLevelAdvanced.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateQualificationRules();
			}
		});

		sigLevelAdvancedWarning = new Button(group, SWT.CHECK);
		GridData gridData = new GridData(0, 0, false, false, 2,
				1);
		// Indents the warning checkbox by 21 dialog units so that it sits as a sub-option of the
		// Advanced radio.
		gridData.horizontalIndent = convertHorizontalDLUsToPixels(21);
		sigLevelAdvancedWarning.setLayoutData(gridData);
		sigLevelAdvancedWarning
				.setText(Msg
						.getString("SignatureValidationPreferencePage.sigLevelAdvancedWarning.label")); //$NON-NLS-1$
		sigLevelAdvancedWarning.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateQualificationRules();
			}
		});

		// Placed on the outer composite, outside the group, so updateQualificationRules never
		// enables or disables it.
		validateOnDocOpenButton = new Button(composite, SWT.CHECK);
		validateOnDocOpenButton
				.setText(Msg.getString("SignatureValidationPreferencePage.validateOnOpen")); //$NON-NLS-1$
		
		initializeValues();
	}

	/**
	 * Maps the radio state to a severity. Qualified gives ERROR. Advanced with the warning box
	 * checked gives WARNING, and without it gives INFO. If neither radio is selected, the META
	 * default is returned. For example, Advanced selected with the warning box unchecked gives
	 * INFO.
	 */
	protected QualificationSeverity createSeverityItem() {
		QualificationSeverity qualificationSeverity = (QualificationSeverity) QualificationSeverity.META
				.getDefault();
		if (sigLevelQualified.getSelection()) {
			// Qualified signature level overrides everything.
			qualificationSeverity = QualificationSeverity.ERROR;
		} else if (sigLevelAdvanced.getSelection()) {
			if (sigLevelAdvancedWarning.getSelection()) {
				qualificationSeverity = QualificationSeverity.WARNING;
			} else {
				qualificationSeverity = QualificationSeverity.INFO;
			}
		}
		return qualificationSeverity;
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return ValidationEnvironment.get();
	}

	protected void initializeValues() {
		// All settings except validate-on-open live in this child node; that flag is read from
		// ValidationEnvironment instead.
		IPreferences node = getPreferences().node(
				"validationContext"); //$NON-NLS-1$
		CommonPKIProfile qualificationProfile = (CommonPKIProfile) PreferencesTools
				.getEnumItem(node, CommonPKIProfile.META,
						"qualificationProfile", null); //$NON-NLS-1$
		// A stored profile means qualification checking is on. No stored profile means it is off.
		boolean validateQualification = (qualificationProfile != null);
		checkQualificationButton.setSelection(validateQualification);
		CommonPKIProfile profile = qualificationProfile;
		if (profile == null) {
			// Even with checking off, the combo shows the default profile, so enabling the check
			// later starts from a selected value.
			profile = CommonPKIProfile.META.getDefault();
		}
		profileCombo.setSelection(new StructuredSelection(profile));
		String severityId = node.get("qualificationSeverity"); //$NON-NLS-1$
		// A missing or unknown id falls back to the META default through getItemOrDefault.
		QualificationSeverity severity = (QualificationSeverity) QualificationSeverity.META.getItemOrDefault(severityId);
		updateQualificationRules(validateQualification, severity);
		validateOnDocOpenButton.setSelection(ValidationEnvironment.get().isValidateOnDocOpen());
	}

	@Override
	protected boolean pageCommit() {
		IPreferences preferences = getPreferences();
		final IPreferences node = preferences
				.node("validationContext"); //$NON-NLS-1$

		CommonPKIProfile profile = null;
		// A profile is stored only while the checkbox is on. Otherwise null is stored, which
		// initializeValues reads back as checking off.
		if (checkQualificationButton.getSelection()) {
			IStructuredSelection selection = (IStructuredSelection) profileCombo
					.getSelection();
			// If the combo has no selection this is null, which is stored the same way as checking
			// off.
			profile = (CommonPKIProfile) selection.getFirstElement();
		}
		node.put("qualificationProfile", profile == null ? null //$NON-NLS-1$
				: profile.getId());
		node.setModifierString("qualificationProfile", profile == null ? "null" //$NON-NLS-1$ //$NON-NLS-2$
				: null);
		// The severity is saved even when checking is off. Disabled radios keep their selection,
		// so the last choice survives a round trip.
		node.put("qualificationSeverity", ((EnumItem) createSeverityItem()).getId()); //$NON-NLS-1$
		// Written on the root preferences rather than on the "validationContext" node.
		preferences.putBoolean("validateOnDocOpen", validateOnDocOpenButton.getSelection());
		return super.pageCommit();
	}

	/**
	 * Reads the current widget state. All four selection listeners call it, so every click
	 * re-syncs the controls.
	 */
	protected void updateQualificationRules() {
		updateQualificationRules(
				checkQualificationButton.getSelection(),
				createSeverityItem());
	}

	protected void updateQualificationRules(boolean validateQualification,
			QualificationSeverity severity) {
		// A null severity is replaced by the META default before the radios are set.
		if (severity == null) {
			severity = (QualificationSeverity) QualificationSeverity.META.getDefault();
		}
		if (validateQualification) {
			profileCombo.getCombo().setEnabled(true);
			sigLevelQualified.setEnabled(true);
			sigLevelAdvanced.setEnabled(true);
			// Each known severity sets both radios and the warning checkbox to match. The warning
			// box is unchecked and disabled for ERROR, because it belongs under Advanced. Any
			// other severity value only enables the controls and leaves their selections as they
			// are.
			if (severity == QualificationSeverity.ERROR) {
				sigLevelQualified.setSelection(true);
				sigLevelAdvanced.setSelection(false);
				sigLevelAdvancedWarning.setSelection(false);
				sigLevelAdvancedWarning.setEnabled(false);
			}
			if (severity == QualificationSeverity.WARNING) {
				sigLevelQualified.setSelection(false);
				sigLevelAdvanced.setSelection(true);
				sigLevelAdvancedWarning.setSelection(true);
				sigLevelAdvancedWarning.setEnabled(true);
			}
			if (severity == QualificationSeverity.INFO) {
				sigLevelQualified.setSelection(false);
				sigLevelAdvanced.setSelection(true);
				sigLevelAdvancedWarning.setSelection(false);
				sigLevelAdvancedWarning.setEnabled(true);
			}
		} else {
			// With checking off, every qualification control is disabled but keeps its selection,
			// which lets pageCommit still store the last severity.
			profileCombo.getCombo().setEnabled(false);
			sigLevelQualified.setEnabled(false);
			sigLevelAdvanced.setEnabled(false);
			sigLevelAdvancedWarning.setEnabled(false);
		}
	}

}

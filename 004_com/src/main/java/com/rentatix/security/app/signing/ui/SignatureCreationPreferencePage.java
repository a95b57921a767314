/*
 * Preference page for signature creation with two settings: a checkbox for auto-saving the
 * document and a read-only combo choosing the CommonPKI profile. createControl builds both
 * controls and fills them from the SignatureEnvironment singleton. pageCommit writes both values
 * back to that singleton, calls preferencesStore, and then defers to the base commit. The control
 * fields are only set by createControl, so pageCommit relies on it having run first.
 */
package com.rentatix.security.app.signing.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.security.app.signing.SignatureEnvironment;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SignatureCreationPreferencePage extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Checkbox bound to SignatureEnvironment's auto-save-document flag.
	 */
	private Button autoSave;
	private Composite composite;
	/**
	 * Viewer over the profile combo; its selection becomes the stored policy on commit.
	 */
	private ComboViewer profileCombo;

	public SignatureCreationPreferencePage() {
		super(Msg.getString("SignatureCreationPreferencePage.title"));
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns: the checkbox fills a whole row, and the profile label and combo share the
		// next one.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		{
			createPrefAutoSave(composite);
		}
		{
			createPrefProfile(composite);
		}

	}

	private void createPrefAutoSave(Composite composite) {
		autoSave = new Button(composite, SWT.CHECK);
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		// Spanning both columns puts the checkbox alone on its row, so the label and combo in
		// createPrefProfile line up side by side underneath.
		gridData.horizontalSpan = 2;
		autoSave.setLayoutData(gridData);
		autoSave
				.setText(Msg
						.getString("SignatureCreationPreferencePage.autoSaveLabel"));
		autoSave.setSelection(SignatureEnvironment.get().isAutoSaveDocument());
	}

	private void createPrefProfile(Composite composite) {
		{
			Label label = new Label(composite, SWT.NONE);
			label
					.setText(Msg
							.getString("SignatureCreationPreferencePage.profileLabel"));
		}
		{
			// READ_ONLY stops free text, so the only possible selections are the elements given to
			// setInput.
			Combo combo = new Combo(composite, SWT.READ_ONLY);
			profileCombo = new ComboViewer(combo);
			profileCombo.setLabelProvider(new EnumerationLabelProvider());
			profileCombo.setContentProvider(new ArrayContentProvider());
			// Only QES_Basic and QES_SigG are offered; other CommonPKIProfile values cannot be
			// chosen here.
			profileCombo.setInput(new CommonPKIProfile[] {
					CommonPKIProfile.QES_Basic, CommonPKIProfile.QES_SigG });
			CommonPKIProfile policy = SignatureEnvironment.get().getPolicy();
			profileCombo.setSelection(new StructuredSelection(policy));

		}
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return SignatureEnvironment.get();
	}

	@Override
	protected boolean pageCommit() {
		SignatureEnvironment.get().setAutoSaveDocument(
				autoSave.getSelection());
		// The combo holds CommonPKIProfile elements only, so the cast holds; with an empty
		// selection getFirstElement returns null, and that null is passed to setPolicy.
		CommonPKIProfile policy = (CommonPKIProfile) ((IStructuredSelection) profileCombo
				.getSelection()).getFirstElement();
		SignatureEnvironment.get().setPolicy(policy);
		// Storing after both setters persists the checkbox and the profile together.
		SignatureEnvironment.get().preferencesStore();
		return super.pageCommit();
	}

}

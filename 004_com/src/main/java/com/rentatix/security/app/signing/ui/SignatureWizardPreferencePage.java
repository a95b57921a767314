/*
 * Preference page for signing wizards. A button clears the remembered "skip" flags of the pages in
 * every signing-related wizard, and a checkbox sets a don't-show-success flag. The reset collects
 * wizard factories lazily through WizardTools lookups: document signer selection,
 * per-document-signer wizards, digest signer selection, per-digest-signer wizards, then PDF
 * decorator selection and per-decorator wizards. For each factory that supports preferences, it
 * walks the children of its "pages" node. The checkbox is read from this page's own preferences
 * node when the controls are built and written back in pageCommit.
 */
package com.rentatix.security.app.signing.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.device.common.signing.IStageSignerFactory;
import com.rentatix.security.document.signing.IDocumentSignerFactory;
import com.rentatix.security.document.signing.ui.DocumentSignerSelectionWizardFactory;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SignatureWizardPreferencePage extends CommonPreferencesPage {

	/**
	 * Key inside the node returned by createPreferences.
	 */
	private static final String PREF_DONTSHOWSUCCESS = "dlgToggleDontShowSuccess";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Filled on the first getWizardFactories call and reused afterwards, so factories that appear
	 * later are not included for this page instance.
	 */
	private List<IFactory> wizardFactories;

	private SelectionListener listenResetSelected = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			onResetSelected(e);
		}

	};

	private Composite composite;

	private Button btnDontShowSuccess;

	public SignatureWizardPreferencePage() {
		super(Msg.getString("SignatureWizardPreferencePage.Title"));
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// One column stacks the explanatory label, the reset button and the checkbox vertically.
		GridLayout layout = new GridLayout(1, false);
		GridLayoutTools.configureLayout(layout, false);
		composite.setLayout(layout);
		{
			Label label = GridLayoutTools.createWrappingLabel(composite,
					SWT.NONE);
			label
					.setText(Msg
							.getString("SignatureWizardPreferencePage.ResetLabel"));
		}
		{
			Button btn = new Button(composite, SWT.NONE);
			btn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			btn
					.setText(Msg
							.getString("SignatureWizardPreferencePage.ResetButton"));
			btn.addSelectionListener(listenResetSelected);
		}
		{
			btnDontShowSuccess = new Button(composite, SWT.CHECK);
			btnDontShowSuccess.setLayoutData(new GridData(SWT.LEFT,
					SWT.CENTER, false, false));
			btnDontShowSuccess
					.setText(Msg
							.getString("SignatureWizardPreferencePage.DontShowSuccessMessage"));
			btnDontShowSuccess.setSelection(getPreferences().getBoolean(
					PREF_DONTSHOWSUCCESS));
		}

	}

	@Override
	protected IPreferences createPreferences() {
		// Absolute node path, so the flag lives at a fixed location regardless of this page's
		// position in the preference tree.
		return PreferencesFactory
				.get()
				.getRoot()
				.node(
						"/com.rentatix.prefs.security.signing.wizard/common");
	}

	/**
	 * Each lookup that returns null is skipped, so the list may be empty and contains only wizard
	 * factories actually found; duplicates are not removed.
	 */
	protected List<IFactory> createWizardFactories() {
		List<IFactory> res = new ArrayList<IFactory>();

		IFactory documentSignerSelectionFactory = WizardTools
				.lookupWizardFactory(DocumentSignerSelectionWizardFactory.ID);
		if (documentSignerSelectionFactory != null) {
			res.add(documentSignerSelectionFactory);
		}

		IDocumentSignerFactory[] allFactories = SignatureEnvironment.get()
				.getDocumentSignerFactories();
		for (int i = 0; i < allFactories.length; i++) {
			IFactory wizardFactory = WizardTools
					.lookupWizardFactoryForTargetFactory(((IFactory) allFactories[i])
							.getId());
			if (wizardFactory != null) {
				res.add(wizardFactory);
			}
		}

		IFactory digestSignerSelectionFactory = WizardTools
				.lookupWizardFactory(DigestSignerSelectionWizardFactory.ID);
		if (digestSignerSelectionFactory != null) {
			res.add(digestSignerSelectionFactory);
		}

		IStageSignerFactory[] allDigestFactories = SignatureEnvironment.get()
				.getDigestSignerFactories();
		for (int i = 0; i < allDigestFactories.length; i++) {
			IFactory wizardFactory = WizardTools
					.lookupWizardFactoryForTargetFactory(((IFactory) allDigestFactories[i])
							.getId());
			if (wizardFactory != null) {
				res.add(wizardFactory);
			}
		}

		// The PDF decorator types are referenced only by name strings, so this page does not
		// depend on them at compile time.
		String id = "com.rentatix.security.method.pdf.signing.DecoratorSelectionWizardFactory";
		IFactory decoratorSelectionFactory = WizardTools.lookupWizardFactory(id);
		if (decoratorSelectionFactory != null) {
			res.add(decoratorSelectionFactory);
		}
		
		try {
			// If the decorator interface cannot be loaded, the ClassNotFoundException skips the
			// per-decorator wizards, while a decorator selection wizard found above stays in the
			// list.
			Class c = Class.forName("com.rentatix.security.method.pdf.signing.ISignatureDecorator");
			IFactory[] decoratorFactories = Outlet.get().lookupFactories(c);
			for (int i = 0; i < decoratorFactories.length; i++) {
				IFactory wizardFactory = WizardTools
						.lookupWizardFactoryForTargetFactory(decoratorFactories[i].getId());
				if (wizardFactory != null) {
					res.add(wizardFactory);
				}
			}
		} catch (ClassNotFoundException e) {
			// no decoratorFactories
		}
		
		return res;
	}

	protected String getPageName(IWizardFactory factory) {
		// Prefers the presentation label and falls back to the factory id when no label support is
		// present.
		if (factory instanceof IPresentationSupport) {
			return ((IPresentationSupport) factory).getLabel();
		}
		return factory.getId();
	}

	protected List<IFactory> getWizardFactories() {
		// Lazy creation means the lookups run once, on the first reset.
		if (wizardFactories == null) {
			wizardFactories = createWizardFactories();
		}
		return wizardFactories;
	}

	protected void onResetSelected(SelectionEvent e) {
		List<IFactory> wizards = getWizardFactories();
		for (Iterator<IFactory> iter = wizards.iterator(); iter.hasNext();) {
			IFactory factory = iter.next();
			resetSkipPages(factory);
		}
	}

	@Override
	protected boolean pageCommit() {
		// Only the checkbox is stored here; the reset already took effect when the button was
		// pressed.
		getPreferences().putBoolean(PREF_DONTSHOWSUCCESS,
				btnDontShowSuccess.getSelection());
		return super.pageCommit();
	}

	protected void registerExtensions() {
	}

	protected void resetSkipPages(IFactory factory) {
		// Factories without preferences have no remembered pages and are skipped.
		if (!(factory instanceof IPreferencesSupport)) {
			return;
		}
		IPreferences preferences = ((IPreferencesSupport) factory)
				.getPreferences();
		// Each child of "pages" is one wizard page's node holding its "skip" flag.
		preferences = preferences.node("pages");
		try {
			String[] childrenNames = preferences.childrenNames();
			for (int i = 0; i < childrenNames.length; i++) {
				IPreferences page = preferences.node(childrenNames[i]);
				// Only flags that are true are rewritten, so pages never skipped are left
				// untouched.
				if (page.getBoolean("skip")) {
					page.put("skip", false);
				}
			}
		} catch (BackingStoreException e) {
			PACKAGE.Log.log(Level.WARN, "can not restore pages");
		}
	}
}

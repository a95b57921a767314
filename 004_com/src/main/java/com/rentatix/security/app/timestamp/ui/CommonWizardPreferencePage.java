package com.rentatix.security.app.timestamp.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.yalf.api.Level;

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

/**
 * Preference page that lets the user re-enable wizard pages they chose to skip, and toggle the
 * success message. Subclasses supply the preference node name, the toggle key and the wizard
 * factories.
 */
public abstract class CommonWizardPreferencePage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	/** The {@link IWizardFactory}s of this instance. */
	private List<IFactory> wizardFactories;

	private SelectionListener listenResetSelected = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			onResetSelected(e);
		}
	};
	private Composite composite;
	private Button btnDontShowSuccess;

	protected CommonWizardPreferencePage(String name) {
		super(name);
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		GridLayoutTools.configureLayout(layout, false);
		composite.setLayout(layout);
		{
			Label l = GridLayoutTools.createWrappingLabel(composite, SWT.NONE);
			l.setText(Msg.getString("CommonWizardPreferencePage.ResetLabel")); //$NON-NLS-1$
		}
		{
			Button b = new Button(composite, SWT.NONE);
			b.setText(Msg.getString("CommonWizardPreferencePage.ResetButton")); //$NON-NLS-1$
			b.addSelectionListener(listenResetSelected);
		}
		btnDontShowSuccess = new Button(composite, SWT.CHECK);
		btnDontShowSuccess.setText(Msg.getString("CommonWizardPreferencePage.DontShowSuccessMessage")); //$NON-NLS-1$
		// The checkbox starts from the stored value; it is written back only in pageCommit, so
		// unchecking without committing changes nothing.
		btnDontShowSuccess.setSelection(getPreferences().getBoolean(getPrefNametoggleDontShowSuccess()));
	}

	@Override
	protected IPreferences createPreferences() {
		// Each subclass gets its own node under the root, named by getPreferencesName().
		return PreferencesFactory.get().getRoot().node(getPreferencesName());
	}

	/**
	 * Create the {@link IWizardFactory}s associated with this instance.
	 */
	protected abstract List<IFactory> createWizardFactories();

	/**
	 * Return the name of the page factory.
	 * 
	 * If {@link IWizardFactory} implements
	 * {@link IPresentationSupport} use that label.
	 * 
	 * @return The page name
	 */
	protected String getPageName(IWizardFactory pageFactory) {
		// A presentation label takes precedence; otherwise the factory id is shown.
		if (pageFactory instanceof IPresentationSupport) {
			return ((IPresentationSupport) pageFactory).getLabel();
		}
		return pageFactory.getId();
	}

	/**
	 * @return The node where the plugin stores its preferences.
	 */
	protected abstract String getPreferencesName();

	/**
	 * @return The name of the preference to switch success message on/off.
	 */
	protected abstract String getPrefNametoggleDontShowSuccess();

	/**
	 * The {@link IWizardFactory}s contributed by this plugin.
	 * 
	 * @return The {@link IWizardFactory}s contributed by this plugin.
	 */
	protected List<IFactory> getWizardFactories() {
		// Created once on first use and cached; later calls return the same list, even if
		// createWizardFactories would now return something else.
		if (wizardFactories == null) {
			wizardFactories = createWizardFactories();
		}
		return wizardFactories;
	}

	/**
	 * The reset button has been activated.
	 */
	protected void onResetSelected(SelectionEvent e) {
		// The reset acts on the preferences immediately, independent of pageCommit on this page.
		for (IFactory pageFactory : getWizardFactories()) {
			resetSkipPages(pageFactory);
		}
	}

	@Override
	protected boolean pageCommit() {
		getPreferences().putBoolean(getPrefNametoggleDontShowSuccess(), btnDontShowSuccess.getSelection());
		return super.pageCommit();
	}

	/**
	 * Register/unregister/copy extensions (e.g. configuration panels, message
	 * handlers). Does nothing by default.
	 */
	protected void registerExtensions() {
	}

	/**
	 * Reset the preference stored "skip" flag for all pages of the
	 * wizard.
	 */
	protected void resetSkipPages(IFactory factory) {
		// Factories without their own preferences have no stored skip flags, so there is nothing
		// to reset.
		if (!(factory instanceof IPreferencesSupport)) {
			return;
		}
		IPreferences preferences = ((IPreferencesSupport) factory)
				.getPreferences().node("pages"); //$NON-NLS-1$
		try {
			// Each child of the "pages" node holds one page's flags; only entries currently true
			// are written, leaving other entries untouched.
			String[] children = preferences.childrenNames();
			for (int i = 0; i < children.length; i++) {
				String child = children[i];
				IPreferences entryPrefs = preferences.node(child);
				boolean skip = entryPrefs.getBoolean("skip"); //$NON-NLS-1$
				if (skip) {
					entryPrefs.put("skip", false); //$NON-NLS-1$
				}
			}
		} catch (BackingStoreException e) {
			// On a backing store failure the remaining pages are left as they were and only a
			// warning is logged.
			PACKAGE.Log.log(Level.WARN, "can not restore pages"); //$NON-NLS-1$
		}
	}
}

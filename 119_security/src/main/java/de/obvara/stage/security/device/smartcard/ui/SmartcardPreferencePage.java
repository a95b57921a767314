/*
 * Settings page for smartcard digest signing. It adds a hash algorithm selector and a red warning
 * label to the inherited signer controls, plus checkboxes for a certificate filter, PIN entry
 * enforcement, SPE enforcement, SPE disabling and PIN caching. basicUpdateView loads the checkbox
 * values from SmartcardEnvironment and from the "args" preference node of the smartcard wizard
 * factory. Any change to the hash algorithm, PIN or SPE options runs updateState, which locks
 * conflicting options and shows or hides the warning. pageCommit writes the values back and
 * persists them.
 */
package de.obvara.stage.security.device.smartcard.ui;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.device.common.signing.CommonStageSignerFactory;
import com.rentatix.security.device.common.signing.CommonStageSignerPreferencePage;

import de.obvara.security.digest.swt.HashAlgorithmSelector;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.standard.validation.commonpki.SigGDates;
import de.obvara.stage.security.device.smartcard.signature.SmartcardDigestSignerFactory;
import de.obvara.stage.security.device.smartcard.signature.ui.SmartcardDigestSignerWizardFactory;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * specific preferences for {@link SmartcardDigestSignerFactory}s.
 */
public class SmartcardPreferencePage extends CommonStageSignerPreferencePage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cEnablePinCache;

	private BooleanViewer cDisableSPE;

	private BooleanViewer cEnforceSPE;

	private BooleanViewer cEnforcePinEntry;

	private BooleanViewer cQESCertOnly;

	private Label cWarning;

	private HashAlgorithmSelector cHashAlgorithm;

	public SmartcardPreferencePage() {
		super(Msg.getString("SmartcardPreferencePage.Title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// The certificate filter flag lives in the wizard factory's preferences, not in
		// SmartcardEnvironment, so it is read through the IPreferencesSupport registered under the
		// wizard factory ID.
		IPreferencesSupport prefsSup = (IPreferencesSupport) WizardTools
				.lookupWizardFactory(SmartcardDigestSignerWizardFactory.ID);
		// With no stored value, the filter defaults to true, so only qualified certificates are
		// listed.
		boolean qsigOnly = prefsSup.getPreferences().node("args") //$NON-NLS-1$
				.getBoolean("displayOnlyQSignCert", true); //$NON-NLS-1$
		cQESCertOnly.setValue(qsigOnly);

		cEnforcePinEntry.setValue(SmartcardEnvironment.get()
				.isEnforcePinEntry());
		cEnforceSPE.setValue(SmartcardEnvironment.get().isEnforceSPE());
		cEnablePinCache.setValue(SmartcardEnvironment.get().isEnablePinCache());
		cDisableSPE.setValue(SmartcardEnvironment.get().isDisableSPE());
		// Called last so that the dependency rules in updateState run on the freshly loaded values
		// rather than on stale widget state.
		updateState();
	}

	/**
	 * Returns false once the current time is after the date SigGDates reports for the selected
	 * algorithm, and true up to and including that instant. updateState uses a false result to
	 * force the warning on.
	 */
	protected boolean checkDigestAlgorithm() {
		Date expirationDateForAlg = SigGDates
				.getExpirationDateForDigestAlgorithm(cHashAlgorithm
						.getSelected());
		Date now = new Date();
		if (now.after(expirationDateForAlg)) {
			return false;
		}
		return true;
	}

	private void createCertificateFilterCheckbox(Composite client) {
		cQESCertOnly = new BooleanViewer(client, SWT.NONE);
		cQESCertOnly.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));

		cQESCertOnly.setText(Msg
				.getString("SmartcardPreferencePage.displayOnlyQualifiedCert")); //$NON-NLS-1$
	}

	/**
	 * Every field is assigned here, so this must run before basicUpdateView or updateState. The
	 * order of the create calls is the top-to-bottom order of rows in the two-column grid.
	 */
	public void createControl(Composite parent) {
		Composite page = createControlScrolledPanel(parent, 2);

		cHashAlgorithm = (HashAlgorithmSelector) createHashAlgorithmSelector(page);
		// Re-evaluates the algorithm expiry each time the selection changes, so the warning
		// follows the new choice at once.
		cHashAlgorithm.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateState();
			}
		});
		createIncludeCertificateChain(page);
		createPreprocessors(page);
		createSignatureLabel(page);
		createCertificateFilterCheckbox(page);
		createEnforcePinEntry(page);
		createEnforceSPE(page);
		createDisableSPE(page);
		createEnablePinCache(page);
		createWarning(page);
	}

	private void createDisableSPE(Composite page) {
		cDisableSPE = new BooleanViewer(page, SWT.NONE);
		cDisableSPE.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cDisableSPE.setText(Msg
				.getString("SmartcardPreferencePage.disableSPE.label")); //$NON-NLS-1$
		cDisableSPE.addValueChangedListener(new IValueChangedListener() {
			public void valueChanged(ValueChangedEvent e) {
				updateState();
			}
		});
	}

	private void createEnablePinCache(Composite page) {
		cEnablePinCache = new BooleanViewer(page, SWT.NONE);
		cEnablePinCache.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cEnablePinCache.setText(Msg
				.getString("SmartcardPreferencePage.enablePinCache.label")); //$NON-NLS-1$
		cEnablePinCache.addValueChangedListener(new IValueChangedListener() {
			public void valueChanged(ValueChangedEvent e) {
				updateState();
			}
		});
	}

	private void createEnforcePinEntry(Composite page) {
		cEnforcePinEntry = new BooleanViewer(page, SWT.NONE);
		cEnforcePinEntry.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cEnforcePinEntry.setText(Msg
				.getString("SmartcardPreferencePage.enforcePinEntry.label")); //$NON-NLS-1$
		cEnforcePinEntry.addValueChangedListener(new IValueChangedListener() {
			public void valueChanged(ValueChangedEvent e) {
				updateState();
			}
		});
	}

	private void createEnforceSPE(Composite page) {
		cEnforceSPE = new BooleanViewer(page, SWT.NONE);
		cEnforceSPE.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cEnforceSPE.setText(Msg
				.getString("SmartcardPreferencePage.enforceSPE.label")); //$NON-NLS-1$
		cEnforceSPE.addValueChangedListener(new IValueChangedListener() {
			public void valueChanged(ValueChangedEvent e) {
				updateState();
			}
		});
	}

	private void createWarning(Composite page) {
		cWarning = GridLayoutTools.createWrappingLabel(page, SWT.NONE);
		Display display = page.getDisplay();
		// System colors belong to the Display, so this label does not need to dispose the color.
		cWarning.setForeground(display.getSystemColor(SWT.COLOR_RED));
		// The cast assumes the wrapping label already carries GridData. Only its span is changed,
		// so the rest of its layout is kept.
		GridData layoutData = ((GridData) cWarning.getLayoutData());
		layoutData.horizontalSpan = 2;
		cWarning.setLayoutData(layoutData);
		cWarning.setText(Msg.getString("SmartcardPreferencePage.warning.label")); //$NON-NLS-1$
	}

	protected CommonStageSignerFactory getFactory() {
		return myFactory();
	}

	@Override
	protected String getPreferredHashAlgorithmName() {
		// A hash algorithm stored in the environment wins. The inherited preference is used only
		// when the environment has none (null).
		String name = SmartcardEnvironment.get().getSignatureHashAlgorithm();
		if (name == null) {
			name = super.getPreferredHashAlgorithmName();
		}
		return name;
	}

	private SmartcardDigestSignerFactory myFactory() {
		// The cast assumes the factory registered under SmartcardDigestSignerFactory.ID is of that
		// type.
		return (SmartcardDigestSignerFactory) Outlet.get().lookupFactory(
				SmartcardDigestSignerFactory.ID);
	}

	@Override
	protected boolean pageCommit() {
		// If the inherited commit fails, nothing on this page is written, and the page reports
		// failure.
		if (!super.pageCommit()) {
			return false;
		}
		IPreferencesSupport prefsSup = (IPreferencesSupport) WizardTools
				.lookupWizardFactory(SmartcardDigestSignerWizardFactory.ID);
		prefsSup.getPreferences().node("args") //$NON-NLS-1$
				.put("displayOnlyQSignCert", cQESCertOnly.booleanValue()); //$NON-NLS-1$

		SmartcardEnvironment.get().setEnforcePinEntry(
				cEnforcePinEntry.booleanValue());
		SmartcardEnvironment.get()
				.setEnforceSPE(cEnforceSPE.booleanValue());
		SmartcardEnvironment.get().setDisableSPE(cDisableSPE.booleanValue());
		SmartcardEnvironment.get().setEnablePinCache(
				cEnablePinCache.booleanValue());

		// Runs after all the setters, so every changed flag is persisted in one store.
		SmartcardEnvironment.get().preferencesStore();
		return true;
	}

	@Override
	protected void setPreferredHashAlgorithmName(String name) {
		// Writes the name both to the inherited preference and to the environment, so
		// getPreferredHashAlgorithmName returns it from the environment from then on.
		super.setPreferredHashAlgorithmName(name);
		SmartcardEnvironment.get().setSignatureHashAlgorithm(name);
	}

	/**
	 * Enforcing PIN entry clears and locks PIN caching. Enforcing SPE clears and locks SPE
	 * disabling, and without PIN enforcement it also clears and locks PIN caching. The warning is
	 * hidden only when PIN entry and SPE are both enforced and the digest algorithm has not
	 * expired. Example: PIN enforced, SPE not enforced, valid algorithm gives warning shown, PIN
	 * cache locked off, disable-SPE editable.
	 */
	protected void updateState() {
		boolean showWarning = false;
		if (cEnforcePinEntry.booleanValue()) {
			showWarning = true;
			cEnablePinCache.setValue(false);
			cEnablePinCache.setEnabled(false);
			if (cEnforceSPE.booleanValue()) {
				cDisableSPE.setValue(false);
				showWarning = false;
			}
			cDisableSPE.setEnabled(!cEnforceSPE.booleanValue());
		} else {
			showWarning = true;
			if (cEnforceSPE.booleanValue()) {
				cDisableSPE.setValue(false);
				cEnablePinCache.setValue(false);
			}
			cDisableSPE.setEnabled(!cEnforceSPE.booleanValue());
			cEnablePinCache.setEnabled(!cEnforceSPE.booleanValue());
		}
		// An expired digest algorithm shows the warning whatever the checkbox combination is.
		if (!checkDigestAlgorithm()) {
			showWarning = true;
		}
		cWarning.setVisible(showWarning);
	}
}

/*
 * Builds a preference page for certificate validation, loading its widgets from the
 * "validationContext" preferences node and writing them back on commit. createControl lays out the
 * widgets and ends by calling initializeValues, which fills them from stored preferences and then
 * calls update; pageCommit copies the widget states back into the same node keys. The OCSP caching
 * time is the exception: it is read from and written to ValidationEnvironment directly, not
 * through the node. update enables the timeout, depth, warning and caching controls only while the
 * OCSP checkbox is ticked, and the clear-cache button only while the OCSP cache holds entries.
 */
package com.rentatix.security.app.validation.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.security.app.validation.EnumOCSPCachingTime;
import com.rentatix.security.app.validation.ValidationEnvironment;

import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * getPreferencesSupport hands the base page ValidationEnvironment, which is also where the OCSP
 * cache and caching time used by this page come from.
 */
public class StandardCertificateValidatorPreferencePage extends
		CommonPreferencesPage {
	/**
	 * The localized message bundle from resources.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button useOcspButton;
	private Button useCrlButton;
	private Text httpConnectTimeoutText;
	private Text httpReadTimeoutText;
	private ComboViewer ocspDepthCombo;
	private Button ocspWarnOnNoURLButton;
	private Composite composite;
	private ComboViewer ocspCachingCombo;
	private Button ocspClearCacheButton;

	public StandardCertificateValidatorPreferencePage() {
		super(Msg.getString(
				"StandardCertificateValidatorPreferencePage.TitlePage", new Object[0])); //$NON-NLS-1$
	}

	/**
	 * Empties the OCSP cache held by ValidationEnvironment, then re-runs update so the clear
	 * button's enablement reflects the new cache size.
	 */
	protected void clearOCSPCache() {
		ValidationEnvironment.get().getOcspCache().clear();
		update();
	}

	@Override
	public void createControl(Composite parent) {
		composite = createControlScrolledPanel(parent, 1);
		// Must run before convertHorizontalDLUsToPixels below, which needs the font metrics this
		// sets up.
		this.initializeDialogUnits(composite);

		useCrlButton = new Button(composite, SWT.CHECK);
		useCrlButton
				.setText(Msg.getString(
						"StandardCertificateValidatorPreferencePage.LabelCheckCrl", new Object[0])); //$NON-NLS-1$

		useOcspButton = new Button(composite, SWT.CHECK);
		useOcspButton
				.setText(Msg.getString(
						"StandardCertificateValidatorPreferencePage.LabelCheckOcsp", new Object[0])); //$NON-NLS-1$
		// Toggling OCSP re-evaluates which dependent controls are enabled.
		useOcspButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				update();
			}

		});

		// OCSP options, indented below the OCSP checkbox
		Composite timeoutComposite = new Composite(composite, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		// Indent of 21 horizontal dialog units, converted to pixels for the current font.
		gd.horizontalIndent = convertHorizontalDLUsToPixels(21);
		timeoutComposite.setLayoutData(gd);
		// Three columns: each timeout row is a label plus a text spanning two columns, while
		// full-width rows span all three.
		GridLayout layout = new GridLayout(3, false);
		GridLayoutTools.configureLayout(layout, false);
		timeoutComposite.setLayout(layout);

		Label timeoutLabel = new Label(timeoutComposite, SWT.NONE);
		timeoutLabel
				.setText(Msg.getString(
						"StandardCertificateValidatorPreferencePage.LabelHttpConnectTimeout", new Object[0])); //$NON-NLS-1$
		httpConnectTimeoutText = new Text(timeoutComposite, SWT.BORDER);
		// Spans the remaining two columns so the next label starts a new row; the width hint of 50
		// pixels keeps the field narrow.
		gd = new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1);
		gd.widthHint = 50;
		httpConnectTimeoutText.setLayoutData(gd);

		Label readTimeoutLabel = new Label(timeoutComposite, SWT.NONE);
		readTimeoutLabel
				.setText(Msg.getString(
						"StandardCertificateValidatorPreferencePage.LabelHttpReadTimeout", new Object[0])); //$NON-NLS-1$
		httpReadTimeoutText = new Text(timeoutComposite, SWT.BORDER);
		gd = new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1);
		gd.widthHint = 50;
		httpReadTimeoutText.setLayoutData(gd);

		Label ocspDepthLabel = new Label(timeoutComposite, SWT.WRAP);
		ocspDepthLabel
				.setText(Msg.getString(
						"StandardCertificateValidatorPreferencePage.LabelOCSPDepth", new Object[0])); //$NON-NLS-1$
		// Spans all three columns so the wrapping label sits on its own row above the combo.
		ocspDepthLabel.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false,
				false, 3, 1));

		Combo ocspDepthComboRaw = new Combo(timeoutComposite, SWT.READ_ONLY);
		ocspDepthComboRaw.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false,
				false, 3, 1));
		ocspDepthCombo = new ComboViewer(ocspDepthComboRaw);
		ocspDepthCombo.setLabelProvider(new EnumerationLabelProvider());
		ocspDepthCombo.setContentProvider(new EnumerationContentProvider());
		// Items and their labels come from the OCSPDepth enumeration metadata through the
		// enumeration providers.
		ocspDepthCombo.setInput(OCSPDepth.META);

		ocspWarnOnNoURLButton = new Button(timeoutComposite, SWT.CHECK);
		ocspWarnOnNoURLButton
				.setText(Msg.getString(
						"StandardCertificateValidatorPreferencePage.LabelOCSPWarnOnNoURL", new Object[0])); //$NON-NLS-1$
		ocspWarnOnNoURLButton.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
				false, false, 3, 1));

		Label ocspCachingLabel = new Label(timeoutComposite, SWT.NONE);
		ocspCachingLabel
				.setText(Msg.getString(
						"StandardCertificateValidatorPreferencePage.LabelOCSPCachingTime", new Object[0])); //$NON-NLS-1$
		// Spans two columns so the caching combo fills the third cell of the same row, with the
		// label vertically centered beside it.
		ocspCachingLabel.setLayoutData(new GridData(SWT.NONE, SWT.CENTER,
				false, false, 2, 1));

		Combo ocspCachingComboRaw = new Combo(timeoutComposite, SWT.READ_ONLY);
		ocspCachingCombo = new ComboViewer(ocspCachingComboRaw);
		ocspCachingCombo.setLabelProvider(new EnumerationLabelProvider());
		ocspCachingCombo.setContentProvider(new EnumerationContentProvider());
		ocspCachingCombo.setInput(EnumOCSPCachingTime.META);

		// Full-width row; whether it is enabled depends on the cache size, not on the OCSP
		// checkbox.
		ocspClearCacheButton = new Button(timeoutComposite, SWT.PUSH);
		ocspClearCacheButton.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
				false, false, 3, 1));
		ocspClearCacheButton
				.setText(Msg.getString(
						"StandardCertificateValidatorPreferencePage.LabelOCSPClearCache", new Object[0])); //$NON-NLS-1$
		ocspClearCacheButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clearOCSPCache();
			}

		});

		// Runs last because initializeValues and the update it calls touch every widget created
		// above.
		initializeValues();
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return ValidationEnvironment.get();
	}

	/**
	 * The stored depth is an id string that getItemOrDefault maps back to an OCSPDepth item;
	 * pageCommit writes it with getId, so the two must stay in step.
	 */
	protected void initializeValues() {
		IPreferences prefs = getPreferences().node("validationContext"); //$NON-NLS-1$
		useCrlButton.setSelection(prefs.getBoolean("checkCRL")); //$NON-NLS-1$
		useOcspButton.setSelection(prefs.getBoolean("checkOCSP")); //$NON-NLS-1$
		String string = prefs.get("ocspDepth"); //$NON-NLS-1$
		ocspDepthCombo.setSelection(new StructuredSelection(OCSPDepth.META
				.getItemOrDefault(string)));
		ocspWarnOnNoURLButton.setSelection(prefs.getBoolean("ocspWarnOnNoURL")); //$NON-NLS-1$
		// Read from ValidationEnvironment rather than the prefs node, matching where pageCommit
		// stores it.
		ocspCachingCombo.setSelection(new StructuredSelection(ValidationEnvironment.get().getOCSPCachingTime()));
		httpConnectTimeoutText.setText(prefs.get("httpConnectTimeout")); //$NON-NLS-1$
		httpReadTimeoutText.setText(prefs.get("httpReadTimeout")); //$NON-NLS-1$
		// Needed because setSelection on a Button fires no selection event, so the OCSP listener
		// alone would not sync enablement with the loaded state.
		update();
	}

	@Override
	protected boolean pageCommit() {
		IPreferences prefs = getPreferences().node("validationContext"); //$NON-NLS-1$
		prefs.putBoolean("checkCRL", useCrlButton.getSelection()); //$NON-NLS-1$
		prefs.putBoolean("checkOCSP", useOcspButton.getSelection()); //$NON-NLS-1$
		// The read-only combo was seeded in initializeValues, so its first selected element is the
		// chosen EnumItem whose id gets stored.
		EnumItem depth = (EnumItem) ((IStructuredSelection) ocspDepthCombo
				.getSelection()).getFirstElement();
		prefs.put("ocspDepth", depth.getId()); //$NON-NLS-1$
		prefs.putBoolean("ocspWarnOnNoURL", ocspWarnOnNoURLButton //$NON-NLS-1$
				.getSelection());
		// Timeouts are stored as the raw text in the fields, with no parsing or range check here.
		prefs.put("httpConnectTimeout", httpConnectTimeoutText //$NON-NLS-1$
				.getText());
		prefs.put("httpReadTimeout", httpReadTimeoutText //$NON-NLS-1$
				.getText());
		// Bypasses the prefs node and goes straight to ValidationEnvironment, casting the combo's
		// selected element to EnumOCSPCachingTime.
		ValidationEnvironment
				.get()
				.setOCSPCachingTime(
						(EnumOCSPCachingTime) ((IStructuredSelection) ocspCachingCombo
								.getSelection()).getFirstElement());

		// Returns whatever the base page's pageCommit reports.
		return super.pageCommit();
	}

	/**
	 * Only the OCSP checkbox drives enablement here; the CRL checkbox has no dependent controls.
	 */
	protected void update() {
		boolean ocspAvailable = useOcspButton.getSelection();
		httpConnectTimeoutText.setEnabled(ocspAvailable);
		httpReadTimeoutText.setEnabled(ocspAvailable);
		ocspDepthCombo.getCombo().setEnabled(ocspAvailable);
		ocspWarnOnNoURLButton
				.setEnabled(ocspAvailable);
		ocspCachingCombo.getCombo().setEnabled(ocspAvailable);
		// Independent of the OCSP checkbox: enabled exactly when the cache holds at least one
		// entry.
		ocspClearCacheButton.setEnabled(ValidationEnvironment.get().getOcspCache().getSize() > 0);
	}
}

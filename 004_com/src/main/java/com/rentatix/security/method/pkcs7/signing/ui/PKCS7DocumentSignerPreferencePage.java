/*
 * Preference page for the default PKCS#7 signing options, stored as keys under the "args" child
 * node of the page's preferences. basicUpdateView reads that node into checkboxes, a text field
 * and the signer format. pageCommit writes them back under the same key names that
 * PKCS7DocumentSignerCallViewer uses for a single processor call. The format list offers only
 * IPKCS7Signer factories tagged visible at "basic". updateControls disables the overwrite checkbox
 * while append is checked, both after loading and whenever append is toggled.
 */
package com.rentatix.security.method.pkcs7.signing.ui;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.signing.AttachmentLocatorStrategy;
import com.rentatix.security.document.signing.ui.FormatAwareDocumentSignerPreferencesPage;
import com.rentatix.security.method.pkcs7.signing.PKCS7DocumentSignerFactory;
import com.rentatix.security.method.pkcs7.signing.PKCS7Signer;

import de.obvara.security.method.pkcs7.signing.IPKCS7Signer;
import de.obvara.security.method.pkcs7.signing.SignerFactoryCMS;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.tag.TagVisible;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PKCS7DocumentSignerPreferencePage extends
		FormatAwareDocumentSignerPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Name of the preferences child node that holds every option key written by this page.
	 */
	public static final String PREF_ARGS = "args";

	private Button cEmbedDocument;

	private Button cAppend;

	private Button cOverwrite;

	private Button cReplaceExtension;

	private TextViewer cExtension;

	public PKCS7DocumentSignerPreferencePage() {
		super(Msg.getString("PKCS7DocumentSignerPreferencePage.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// Reads the option keys from the args node, merged with a freshly created empty Args, into
		// one argument set that feeds every widget below.
		IArgs defaultArgs = PreferencesTools.mergeArgs(
				getPreferences().node(PREF_ARGS), Args.create());
		try {
			// Resolves the stored format with SignerFactoryCMS as the named default; if that
			// lookup throws ObjectCreationException, the CMS signer factory instance is selected
			// directly.
			setFormat(PKCS7Signer.getFormat(defaultArgs,
					SignerFactoryCMS.class.getName()));
		} catch (ObjectCreationException e) {
			setFormat((IFactory) SignerFactoryCMS.get());
		}
		cAppend.setSelection(AttachmentLocatorStrategy.isAppend(defaultArgs));
		cOverwrite.setSelection(AttachmentLocatorStrategy
				.isOverwrite(defaultArgs));
		cReplaceExtension.setSelection(AttachmentLocatorStrategy
				.isReplaceExtension(defaultArgs));
		// Embed document defaults to false and the extension to the empty string when their keys
		// are absent.
		cEmbedDocument.setSelection(ArgTools.getBoolean(defaultArgs,
				"embedDocument", false));
		cExtension.setValue(ArgTools
				.getString(defaultArgs, "locatorExtension", ""));
		// Runs after the checkboxes are set, so the overwrite box's enabled state matches the
		// loaded append value.
		updateControls();
	}

	private void createAppend(Composite parent) {
		cAppend = new Button(parent, SWT.CHECK);
		GridData data = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		cAppend.setLayoutData(data);
		String label = Msg.getString("PKCS7DocumentSignerPreferencePage.append");
		cAppend.setText(label);
		// Re-evaluates the enabled states on every toggle of append.
		cAppend.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateControls();
			}
		});
	}

	@Override
	public void createControl(Composite parent) {
		// Widgets are added in this order to a one-column scrolled panel, which fixes their
		// top-to-bottom order on screen; the format, OCSP and timestamp sections are built by
		// inherited methods.
		Composite composite = createControlScrolledPanel(parent, 1);
		initializeDialogUnits(composite);
		createAppend(composite);
		createOverwrite(composite);
		createReplaceExtension(composite);
		createExtension(composite);
		createEmbedSignedDocument(composite);
		createFormat(composite);
		createIncludeOCSP(composite);
		createIncludeTimestamp(composite);
	}

	private void createEmbedSignedDocument(Composite parent) {
		cEmbedDocument = new Button(parent, SWT.CHECK);
		GridData data = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		cEmbedDocument.setLayoutData(data);
		String label = Msg
				.getString("PKCS7DocumentSignerPreferencePage.embedDocument");
		cEmbedDocument.setText(label);
	}

	private void createExtension(Composite parent) {
		// Its own two-column row, so the label sits to the left of the text field inside the
		// single-column page.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		final GridLayout gd_composite = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gd_composite, false);

		composite.setLayout(gd_composite);

		Label extension_lbl = new Label(composite, SWT.NONE);
		extension_lbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		extension_lbl.setText(Msg
				.getString("PKCS7DocumentSignerPreferencePage.extension"));

		cExtension = new TextViewer(composite, SWT.BORDER);
		final GridData gd_cExtension = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		cExtension.getControl().setLayoutData(gd_cExtension);

	}

	@Override
	protected List<IFactory> createFormats() {
		IFactory[] lookupFactories = Outlet.get().lookupFactories(
				IPKCS7Signer.class);
		List<IFactory> formats = new ArrayList<IFactory>();
		// Keeps only the factories that TagVisible reports as visible at "basic"; an empty lookup
		// result yields an empty list.
		for (IFactory factory : lookupFactories) {
			if (TagVisible.isVisibleAt(factory, "basic")) {
				formats.add(factory);
			}
		}
		return formats;
	}

	private void createOverwrite(Composite parent) {
		cOverwrite = new Button(parent, SWT.CHECK);
		GridData data = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		cOverwrite.setLayoutData(data);
		String label = Msg
				.getString("PKCS7DocumentSignerPreferencePage.overwrite");
		cOverwrite.setText(label);
	}

	private void createReplaceExtension(Composite parent) {
		cReplaceExtension = new Button(parent, SWT.CHECK);
		GridData data = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		cReplaceExtension.setLayoutData(data);
		String label = Msg
				.getString("PKCS7DocumentSignerPreferencePage.replaceExtension");
		cReplaceExtension.setText(label);
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// Looks up the registered signer factory by its ID and casts it to
		// PKCS7DocumentSignerFactory.
		return myFactory();
	}

	@Override
	protected IPreferencesSupport getWizardPreferencesSupport() {
		return myWizardFactory();
	}

	private PKCS7DocumentSignerFactory myFactory() {
		return (PKCS7DocumentSignerFactory) Outlet.get().lookupFactory(
				PKCS7DocumentSignerFactory.ID);
	}

	private PKCS7DocumentSignerWizardFactory myWizardFactory() {
		return (PKCS7DocumentSignerWizardFactory) WizardTools
				.lookupWizardFactory(PKCS7DocumentSignerWizardFactory.ID);
	}

	@Override
	protected boolean pageCommit() {
		// The format key is written only when a format is selected; otherwise the node's format
		// entry is left as it was.
		if (getFormat() != null) {
			getPreferences().node(PREF_ARGS).put("format", getFormat().getId());
		}
		getPreferences().node(PREF_ARGS).putBoolean("embedDocument",
				cEmbedDocument.getSelection());
		getPreferences().node(PREF_ARGS)
				.putBoolean("append", cAppend.getSelection());
		getPreferences().node(PREF_ARGS).putBoolean("overwrite",
				cOverwrite.getSelection());
		getPreferences().node(PREF_ARGS).putBoolean("replaceExtension",
				cReplaceExtension.getSelection());
		// Strips one leading dot, as the call viewer does, so ".p7m" is stored as "p7m".
		String extension = cExtension.getValue();
		if (extension.trim().startsWith(".")) {
			extension = extension.substring(1);
		}
		getPreferences().node(PREF_ARGS).put("locatorExtension", extension);

		return super.pageCommit();
	}

	protected void updateControls() {
		// overwriting makes no sense when appending
		if (cOverwrite != null) {
			// The null guard covers calls made before createOverwrite has built the checkbox;
			// cAppend is not guarded and must already exist.
			cOverwrite.setEnabled(!cAppend.getSelection());
		}
	}

}

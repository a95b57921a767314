/*
 * Preference page for the XML document signer, offering append, overwrite, replace-extension and
 * locator-extension settings, document embedding, format, OCSP and timestamp options.
 * createControl builds the widgets, and basicUpdateView must run after it because it writes into
 * those fields. basicUpdateView loads stored values from the "args" preference node into the
 * controls, and pageCommit writes the control states back to the same node. updateControls keeps
 * the overwrite box disabled while append is checked, both on load and whenever append is toggled.
 * When no stored format can be resolved, the XAdES builder factory is selected.
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.signing.AttachmentLocatorStrategy;
import com.rentatix.security.document.signing.ui.FormatAwareDocumentSignerPreferencesPage;

import de.obvara.security.document.type.xml.signature.XMLDocumentInternalSigner;
import de.obvara.security.document.type.xml.signature.XMLDocumentInternalSignerFactory;
import de.obvara.security.method.xml.signature.IXMLSignatureContainerBuilder;
import de.obvara.security.method.xml.signature.XMLSignatureContainerBuilderFactoryXAdES;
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

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The preference page for the XML document signer.
 * 
 */
public class XMLDocumentSignerPreferencePage extends FormatAwareDocumentSignerPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Name of the preference node that holds the signer arguments.
	 */
	public static final String PREF_ARGS = "args";

	private Button cEmbedSignedDocument;
	
	private Button cAppend;

	private Button cOverwrite;
	
	private Button cReplaceExtension;
	
	private TextViewer cExtension;
	
	public XMLDocumentSignerPreferencePage() {
		super(Msg.getString("XMLDocumentSignerPreferencePage.title"));
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// The stored values are merged into an empty argument set, so keys that were never stored
		// fall back to the defaults below.
		IArgs args = PreferencesTools.mergeArgs(getPreferences().node("args"), Args.create());
		try {
			// The stored format is resolved with the XAdES builder factory's class name as
			// default; if creating that factory fails, the XAdES factory instance is selected
			// directly.
			setFormat(XMLDocumentInternalSigner.getFormat(args, XMLSignatureContainerBuilderFactoryXAdES.class.getName()));
		} catch (ObjectCreationException e) {
			setFormat((IFactory) XMLSignatureContainerBuilderFactoryXAdES.get());
		}
		cAppend.setSelection(AttachmentLocatorStrategy.isAppend(args));
		cOverwrite.setSelection(AttachmentLocatorStrategy.isOverwrite(args));
		cReplaceExtension.setSelection(AttachmentLocatorStrategy.isReplaceExtension(args));
		cEmbedSignedDocument.setSelection(ArgTools.getBoolean(args, "embedDocument", false));
		// A missing extension shows as an empty field.
		cExtension.setValue(ArgTools.getString(args, "locatorExtension", ""));
		// Enablement is refreshed after the append box has been loaded, so overwrite matches the
		// stored append value.
		updateControls();
	} 

	private void createAppend(Composite container) {
		cAppend = new Button(container, SWT.CHECK);
		GridData gd_nameUsePersonal = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		cAppend.setLayoutData(gd_nameUsePersonal);

		String text = Msg.getString("XMLDocumentSignerPreferencePage.append");
		cAppend.setText(text);
		// Toggling append immediately enables or disables the overwrite box.
		cAppend.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateControls();
			}
		});
	}

	@Override
	public void createControl(Composite parent) {
		// The panel has one column, so the order of the create calls below is the top-to-bottom
		// order of the controls.
		Composite container = createControlScrolledPanel(parent, 1);
		initializeDialogUnits(container);
		createAppend(container);
		createOverwrite(container);
		createReplaceExtension(container);
		createExtension(container);
		createEmbedSignedDocument(container);
		createFormat(container);
		createIncludeOCSP(container);
		createIncludeTimestamp(container);
	}

	private void createEmbedSignedDocument(Composite container) {
		cEmbedSignedDocument = new Button(container, SWT.CHECK);
		GridData gd_nameUsePersonal = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		cEmbedSignedDocument.setLayoutData(gd_nameUsePersonal);

		String text = Msg.getString("XMLDocumentSignerPreferencePage.embedDocument");
		cEmbedSignedDocument.setText(text);
	}

	private void createExtension(Composite container) {
		Composite config = new Composite(container, SWT.NULL);
		config.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Two columns put the label and the text field on one row, with the field taking the
		// remaining width.
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, false);
		config.setLayout(layout);
		Label label = new Label(config, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		label.setText(Msg.getString("XMLDocumentSignerPreferencePage.extension"));
		cExtension = new TextViewer(config, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cExtension.getControl().setLayoutData(gd);
	}
	
	@Override
	protected List<IFactory> createFormats() {
		// Every factory registered for IXMLSignatureContainerBuilder is offered as a format.
		return Arrays.asList(Outlet.get().lookupFactories(IXMLSignatureContainerBuilder.class));
	}

	private void createOverwrite(Composite container) {
		cOverwrite = new Button(container, SWT.CHECK);
		GridData gd_nameUsePersonal = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		cOverwrite.setLayoutData(gd_nameUsePersonal);

		String text = Msg.getString("XMLDocumentSignerPreferencePage.overwrite");
		cOverwrite.setText(text);
	}

	private void createReplaceExtension(Composite container) {
		cReplaceExtension = new Button(container, SWT.CHECK);
		GridData gd_nameUsePersonal = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		cReplaceExtension.setLayoutData(gd_nameUsePersonal);

		String text = Msg.getString("XMLDocumentSignerPreferencePage.replaceExtension");
		cReplaceExtension.setText(text);
	}
	
	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// Stored preferences belong to the internal signer factory, while the wizard variant uses
		// the wizard factory below.
		return myFactory();
	}
	
	@Override
	protected IPreferencesSupport getWizardPreferencesSupport() {
		return myWizardFactory();
	}
	
	private XMLDocumentInternalSignerFactory myFactory() {
		return (XMLDocumentInternalSignerFactory) Outlet.get()
		.lookupFactory(XMLDocumentInternalSignerFactory.ID);
	}

	private XMLDocumentSignerWizardFactory myWizardFactory() {
		return (XMLDocumentSignerWizardFactory) WizardTools.lookupWizardFactory(XMLDocumentSignerWizardFactory.ID);		
	}
	
	@Override
	protected boolean pageCommit() {
		getPreferences().node("args").putBoolean("embedDocument", cEmbedSignedDocument.getSelection());
		getPreferences().node("args").putBoolean("append", cAppend.getSelection());
		getPreferences().node("args").putBoolean("overwrite", cOverwrite.getSelection());
		getPreferences().node("args").putBoolean("replaceExtension", cReplaceExtension.getSelection());
		String locExt = cExtension.getValue();
		// A leading dot is stripped before storing, so ".sig" is saved as "sig".
		if (locExt.trim().startsWith(".")) {
			locExt = locExt.substring(1);
		}
		getPreferences().node("args").put("locatorExtension", locExt);
		
		// Without a selected format nothing is written to the format key, leaving any stored
		// format as it was.
		if (getFormat() != null) {
			getPreferences().node("args").put("format", getFormat().getId());
		}
		
		return super.pageCommit();
	}
	
	protected void updateControls() {
		// The null check skips the update before the controls exist; afterwards overwrite is
		// enabled only while append is unchecked.
		if (cOverwrite != null)
			cOverwrite.setEnabled(! cAppend.getSelection());
		
	}
}

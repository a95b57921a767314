/*
 * Viewer that edits the PKCS#7 signer options kept in a processor call's factory arguments.
 * createControl builds a two-column grid of label and widget pairs for append, overwrite,
 * replace-extension, embed-document and an alternative file extension. basicUpdateView copies the
 * arguments into these widgets and basicUpdateModel copies them back. getValue runs the model
 * update first, so callers receive a call that reflects the current widgets. The widget fields are
 * assigned in createControl, so it has to run before either update.
 */
package com.rentatix.security.method.pkcs7.signing.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;

import de.obvara.app.activity.common.DialogMapper;
import de.obvara.app.activity.common.IComponent;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class PKCS7DocumentSignerCallViewer extends Viewer<ProcessorCall> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cAppend;

	private BooleanViewer cOverwrite;

	private BooleanViewer cReplaceExtension;

	private BooleanViewer cEmbedDocument;

	private TextViewer cExtension;

	public PKCS7DocumentSignerCallViewer(Composite parent, int style) {
		super(parent, style);
	}

	protected PKCS7DocumentSignerCallViewer(Composite tableViewer, int option,
			Object... type) {
		super(tableViewer, option, type);
	}

	/**
	 * @see #updateModel()
	 */
	@Override
	protected void basicUpdateModel() {
		// Lets the base viewer update its model first; the five option keys are then written into
		// the factory arguments of the value returned by basicGetValue.
		super.basicUpdateModel();

		basicGetValue().getProcessorFactoryArgs().put("append",
				cAppend.getValue());
		basicGetValue().getProcessorFactoryArgs().put("overwrite",
				cOverwrite.getValue());
		basicGetValue().getProcessorFactoryArgs().put("replaceExtension",
				cReplaceExtension.getValue());
		basicGetValue().getProcessorFactoryArgs().put("embedDocument",
				cEmbedDocument.getValue());
		// A leading dot is dropped so the stored extension is bare: ".p7s" becomes "p7s", while
		// "p7s" is stored unchanged.
		String extension = cExtension.getValue();
		if (extension.trim().startsWith(".")) {
			extension = extension.substring(1);
		}
		basicGetValue().getProcessorFactoryArgs().put("locatorExtension",
				extension);

	}

	@Override
	protected void basicUpdateView() {
		// Missing keys fall back to defaults: append true; overwrite, replaceExtension and
		// embedDocument false; and locatorExtension the empty string.
		IArgs args = basicGetValue().getProcessorFactoryArgs();

		cAppend.setValue(ArgTools.getBool(args, "append", true));
		cOverwrite.setValue(ArgTools.getBool(args, "overwrite", false));
		cReplaceExtension.setValue(ArgTools.getBool(args, "replaceExtension",
				false));
		cEmbedDocument
				.setValue(ArgTools.getBool(args, "embedDocument", false));
		String extension = ArgTools.getString(args, "locatorExtension", "");
		cExtension.setValue(extension);

	}

	@Override
	protected Control createControl(Composite parent, int style) {
		// Each option below adds a label in the first column and its widget, stretched
		// horizontally, in the second column of this two-column grid.
		Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		Label append_lbl = new Label(composite, SWT.NONE);
		final GridData gd_append_lbl = new GridData(SWT.LEFT, SWT.CENTER,
				false, false);
		append_lbl.setLayoutData(gd_append_lbl);
		append_lbl.setText("Signatur an Signaturdatei anhängen");

		cAppend = new BooleanViewer(composite, SWT.NONE);
		final GridData gd_cAppend = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		cAppend.getControl().setLayoutData(gd_cAppend);

		Label overwrite_lbl = new Label(composite, SWT.NONE);
		final GridData gd_overwrite_lbl = new GridData(SWT.LEFT, SWT.CENTER,
				false, false);
		overwrite_lbl.setLayoutData(gd_overwrite_lbl);
		overwrite_lbl.setText("Signaturdatei überschreiben");

		cOverwrite = new BooleanViewer(composite, SWT.NONE);
		final GridData gd_cOverride = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		cOverwrite.getControl().setLayoutData(gd_cOverride);

		Label replace_lbl = new Label(composite, SWT.NONE);
		final GridData gd_replace_lbl = new GridData(SWT.LEFT, SWT.CENTER,
				false, false);
		replace_lbl.setLayoutData(gd_replace_lbl);
		replace_lbl.setText("Dateierweiterung ersetzen, nicht anhängen");

		cReplaceExtension = new BooleanViewer(composite, SWT.NONE);
		final GridData gd_cReplaceExtension = new GridData(SWT.FILL,
				SWT.CENTER, true, false);
		cReplaceExtension.getControl().setLayoutData(gd_cReplaceExtension);

		Label embedDocument_lbl = new Label(composite, SWT.NONE);
		embedDocument_lbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false));
		embedDocument_lbl.setText("Dokument einbetten");

		cEmbedDocument = new BooleanViewer(composite, SWT.NONE);
		final GridData gd_cEmbedDocument = new GridData(SWT.FILL, SWT.CENTER,
				true, false);
		cEmbedDocument.getControl().setLayoutData(gd_cEmbedDocument);

		// Next field is for extension overrides
		Label extension_lbl = new Label(composite, SWT.NONE);
		extension_lbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		extension_lbl.setText("Abweichende Dateiendung");

		// A bordered text field; what the user types is stored under locatorExtension after the
		// leading dot is removed in basicUpdateModel.
		cExtension = new TextViewer(composite, SWT.BORDER);
		final GridData gd_cExtension = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		cExtension.getControl().setLayoutData(gd_cExtension);

		return composite;
	}

	@Override
	protected ProcessorCall defaultValue() {
		// Supplies the viewer's default value: a new ProcessorCallInstanceSpec built around an
		// InstanceSpec created for Object.class.
		return new ProcessorCallInstanceSpec(InstanceSpec
				.createNew(Object.class));
	}

	protected IComponent getComponent() {
		// Returns the top-level component from the DialogMapper instance obtained through
		// DialogMapper.get().
		return DialogMapper.get().getTopLevelComponent();
	}

	@Override
	public ProcessorCall getValue() {
		// Pushes the widget state into the call before returning it, which is what
		// PKCS7DocumentSignerCallPage.pageCommit relies on.
		updateModel();
		return super.getValue();
	}

}

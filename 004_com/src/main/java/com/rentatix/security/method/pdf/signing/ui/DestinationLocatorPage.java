package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.swt.viewer.common.TextVariableDecorator;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.template.model.TaggedStringPaletteContainer;
import de.obvara.tools.template.model.TaggedStringPaletteExpression;
import de.obvara.tools.template.model.TaggedStringPaletteNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Specifies an output location relative to the original file of the Signer wizard.
 * 
 * From the specified template all file details can be used
 * 
 * ${file.basename} - basename of the input file without extension ${file.path} - the path to the input file 
 * ${file.name} - input file name ${file.extension} - input file extension
 */
public class DestinationLocatorPage extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextVariableDecorator outputFilePathTemplateDecorator;
	private TextViewer outputFilePathTemplate;
	private Button changeOutputFilePath;

	/**
	 * Default output path used when the "locator" preference is absent: the input file's
	 * directory, the platform separator, then the input basename with "_signed" before the
	 * original extension. For example, a file "contract.pdf" in "docs" becomes
	 * "docs/contract_signed.pdf" on a system whose separator is "/".
	 */
	private static final String DEFAULT_PATH = "${file.path}" + System.getProperty("file.separator")
			+ "${file.basename}_signed.${file.extension}";

	@Override
	protected void createControl(final Composite parent) {

		final Composite container = new Composite(parent, SWT.NONE);
		// Two columns, because the check button spans both while the label and the template editor
		// share one row.
		GridLayoutTools.applyLayout(container, 2, false);

		// Both helpers must run before basicUpdateView, which writes into the button and the
		// viewer without a null check.
		createReplaceFilePath(container);
		createFileNameAppend(container);

		setControl(container);
	}
	
	/**
	 * create a check button to choose either replace destination with an output file or to append input file name with a defined string
	 */
	private void createReplaceFilePath(final Composite container) {

		changeOutputFilePath = new Button(container, SWT.CHECK);
		// Horizontal span of 2 keeps the check button on its own row, so the following label and
		// editor start together on the next row.
		changeOutputFilePath.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false,  false, 2, 1));
		final String message = Msg.getString("DestinationLocatorPage.replacePath");
		changeOutputFilePath.setText(message);

	}
	
	/**
	 * create an decorator for editing an input field to append either a specified file name or a template for name editing
	 */
	private void createFileNameAppend(final Composite container) {
		final Label fileNameAppendLabel = new Label(container, SWT.NONE);

		fileNameAppendLabel.setText(Msg.getString("DestinationLocatorPage.appendfilename"));

		// The decorator wraps the text viewer and offers the palette of template variables built
		// by textVariablesFile.
		this.outputFilePathTemplateDecorator = new TextVariableDecorator(container, SWT.NONE);
		this.outputFilePathTemplateDecorator.setTextVariableRoot(this.textVariablesFile());
		this.outputFilePathTemplateDecorator.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// The viewer is parented to the decorator's container, not to the page container, so it
		// sits inside the decorated area.
		this.outputFilePathTemplate = new TextViewer(this.outputFilePathTemplateDecorator.getContainer(), SWT.BORDER);
	}

	/**
	 * Builds the variable palette offered while editing the template, with three groups: system,
	 * file environment and the input file details.
	 */
	private TaggedStringPaletteNode textVariablesFile() {

		TaggedStringPaletteContainer root = new TaggedStringPaletteContainer("root");

		TaggedStringPaletteContainer systemContainer = new TaggedStringPaletteContainer(root, "System");
		new TaggedStringPaletteExpression(systemContainer, "system.millis");
		new TaggedStringPaletteExpression(systemContainer, "system.counter");
		new TaggedStringPaletteExpression(systemContainer, "system.counters.YourCounter");

		TaggedStringPaletteContainer environmentContainer = new TaggedStringPaletteContainer(root, "File environment");
		new TaggedStringPaletteExpression(environmentContainer, "environment.basedir");
		new TaggedStringPaletteExpression(environmentContainer, "environment.workingdir");
		new TaggedStringPaletteExpression(environmentContainer, "environment.profiledir");
		new TaggedStringPaletteExpression(environmentContainer, "environment.tempdir");

		TaggedStringPaletteContainer fileContainer = new TaggedStringPaletteContainer(root, "File template");
		new TaggedStringPaletteExpression(fileContainer, "file.basename");
		new TaggedStringPaletteExpression(fileContainer, "file.path");
		new TaggedStringPaletteExpression(fileContainer, "file.name");
		new TaggedStringPaletteExpression(fileContainer, "file.extension");

		return root;
	}
	
	@Override
	protected PDFDocumentSignerWizardFactory getPreferencesSupport() {
		return (PDFDocumentSignerWizardFactory) WizardTools
				.lookupWizardFactory("com.rentatix.security.method.pdf.signing.ui.PDFDocumentSignerWizardFactory");
	}

	@Override
	protected boolean pageCommit() {

		// Both values go under the "destinationArgs" child node, the same keys basicUpdateView
		// reads back through getDestinationArgs.
		final IPreferences node = this.getPreferences().node("destinationArgs"); //$NON-NLS-1$
		// The template is stored as typed, without validation; an empty string is stored as empty
		// rather than replaced by DEFAULT_PATH.
		node.put("locator", outputFilePathTemplate.getValue()); //$NON-NLS-1$
		
		node.putBoolean("changeOutputLocator", changeOutputFilePath.getSelection()); //$NON-NLS-1$

		return super.pageCommit();
	}

	/**
	 * Update the page view according to preferences
	 */
	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		final IArgs args = getPreferencesSupport().getDestinationArgs();
		
		// DEFAULT_PATH and false apply only when the keys are missing from the stored arguments.
		this.outputFilePathTemplate.setValue(ArgTools.getString(args, "locator", DEFAULT_PATH));
		this.changeOutputFilePath.setSelection(ArgTools.getBool(args, "changeOutputLocator",false));
	}
}

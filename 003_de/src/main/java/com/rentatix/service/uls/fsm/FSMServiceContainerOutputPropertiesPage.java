/*
 * Properties page that edits a container's output settings: the target directory, the output and
 * collision file names, and two flags. createControl builds the widgets once. basicUpdateView
 * copies the container's values into them, and basicUpdateModel copies the edited values back;
 * pageCommit runs basicUpdateModel before the base commit. The working directory is shown
 * read-only and only flows from the model to the view.
 */
package com.rentatix.service.uls.fsm;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.uls.fsm.FSMServiceContainer;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.FileSelector;
import de.obvara.swt.viewer.common.TextVariableDecorator;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FSMServiceContainerOutputPropertiesPage extends
		CommonPropertiesPage<FSMServiceContainer> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Directory selector built inside cOutputDirDecorator's container, so the decorator can offer
	 * text variables for it.
	 */
	private FileSelector cOutputDir;
	private TextVariableDecorator cOutputDirDecorator;

	/**
	 * Both name fields sit inside their own decorators, in the same way as the output directory.
	 */
	private TextViewer cOutputFileName;
	private TextVariableDecorator cOutputFileNameDecorator;

	private TextViewer cOutputFileNameCollision;
	private TextVariableDecorator cOutputFileNameCollisionDecorator;

	private BooleanViewer cDiscardInput;
	private BooleanViewer cKeepLastModified;
	/**
	 * Shows the container's working directory. It is disabled and never written back by
	 * basicUpdateModel.
	 */
	private FileSelector cWorkingDir;

	public FSMServiceContainerOutputPropertiesPage() {
		super(
				Msg.getString("FSMServiceContainerOutputPropertiesPage.title")); //$NON-NLS-1$
	}

	/**
	 * Writes every editable widget into the container in turn. The base class result is returned
	 * unchanged, so these values add nothing to validation.
	 */
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		String outputDir = cOutputDir.stringValue();
		getObject().setOutputDir(outputDir);
		String outputFileName = cOutputFileName.stringValue();
		getObject().setOutputFileName(outputFileName);
		String outputFileNameCollision = cOutputFileNameCollision.stringValue();
		getObject().setOutputFileNameCollision(outputFileNameCollision);
		Boolean keepLastModified = cKeepLastModified.booleanValue();
		getObject().setKeepLastModified(keepLastModified);
		Boolean discardInput = cDiscardInput.booleanValue();
		getObject().setDiscardInput(discardInput);
		return result;
	}

	protected void basicUpdateView() {
		cWorkingDir.setValue(getObject().getWorkingDir());
		// The field shows getOutputDirName, while basicUpdateModel writes back through
		// setOutputDir. The selector also receives the working directory as its parent directory.
		cOutputDir.setValue(getObject().getOutputDirName());
		cOutputDir.setParentDirectory(getObject().getWorkingDir());
		cOutputFileName.setValue(getObject().getOutputFileName());
		cOutputFileNameCollision.setValue(getObject()
				.getOutputFileNameCollision());
		cKeepLastModified.setValue(getObject().isKeepLastModified());
		cDiscardInput.setValue(getObject().isDiscardInput());
	}

	public void createControl(Composite parent) {
		// Two-column grid: each setting is a label plus its widget, then an empty label and a
		// wrapping description, so the text lines up under the widget in the second column. Every
		// cell fills the next grid slot, so adding or dropping a control shifts all later cells.
		Composite control = createControlScrolledPanel(parent, 2);
		new Label(control, SWT.NONE)
				.setText(Msg.getString(
						"FSMServiceContainerOutputPropertiesPage.parentDirectory.label")); //$NON-NLS-1$
		cWorkingDir = new FileSelector(control, SWT.NONE);
		// Display-only directory field: no variables, not editable, but still set up to query a
		// directory.
		cWorkingDir.setSupportVariables(false);
		cWorkingDir.setEnabled(false);
		cWorkingDir.setQueryDirectory(true);
		GridLayoutTools.applyHorizontalFill(cWorkingDir.getControl());
		new Label(control, SWT.NONE);
		GridLayoutTools.createWrappingLabel(control, SWT.NONE).setText(
				Msg.getString(
						"FSMServiceContainerOutputPropertiesPage.parentDirectory.description")); //$NON-NLS-1$
		new Label(control, SWT.NONE)
				.setText(Msg.getString(
						"FSMServiceContainerOutputPropertiesPage.outputDirectory.label")); //$NON-NLS-1$
		cOutputDirDecorator = new TextVariableDecorator(control, SWT.NONE);
		// Directory fields get the directory variable root; the two file name fields below use the
		// file variable root.
		cOutputDirDecorator.setTextVariableRoot(FSMTools.textVariablesDirectory());
		GridLayoutTools.applyHorizontalFill(cOutputDirDecorator);
		cOutputDir = new FileSelector(cOutputDirDecorator.getContainer(),
				SWT.NONE);
		cOutputDir.setSupportVariables(true);
		cOutputDir.setQueryDirectory(true);
		new Label(control, SWT.NONE);
		GridLayoutTools.createWrappingLabel(control, SWT.NONE).setText(
				Msg.getString(
						"FSMServiceContainerOutputPropertiesPage.outputDirectory.description")); //$NON-NLS-1$
		new Label(control, SWT.NONE)
				.setText(Msg.getString(
						"FSMServiceContainerOutputPropertiesPage.outputFile.label")); //$NON-NLS-1$
		cOutputFileNameDecorator = new TextVariableDecorator(control, SWT.NONE);
		cOutputFileNameDecorator.setTextVariableRoot(FSMTools.textVariablesFile());
		GridLayoutTools.applyHorizontalFill(cOutputFileNameDecorator);
		cOutputFileName = new TextViewer(cOutputFileNameDecorator
				.getContainer(), SWT.BORDER);
		// The collision name row has no description of its own; the description after it follows
		// both file name rows.
		new Label(control, SWT.NONE)
				.setText(Msg.getString(
						"FSMServiceContainerOutputPropertiesPage.outputFileCollision.label")); //$NON-NLS-1$
		cOutputFileNameCollisionDecorator = new TextVariableDecorator(control,
				SWT.NONE);
		cOutputFileNameCollisionDecorator
				.setTextVariableRoot(FSMTools.textVariablesFile());
		GridLayoutTools.applyHorizontalFill(cOutputFileNameCollisionDecorator);
		cOutputFileNameCollision = new TextViewer(
				cOutputFileNameCollisionDecorator.getContainer(), SWT.BORDER);
		new Label(control, SWT.NONE);
		GridLayoutTools
				.createWrappingLabel(control, SWT.NONE)
				.setText(
						Msg
								.getString(
										"FSMServiceContainerOutputPropertiesPage.outputFile.description")); //$NON-NLS-1$
		cDiscardInput = new BooleanViewer(control, SWT.NONE);
		// The checkbox spans both columns in one row and grabs no extra space, so it starts at the
		// left edge rather than in the widget column and needs no label cell.
		cDiscardInput.getControl().setLayoutData(
				new GridData(0, 0, false, false,
						2, 1));
		cDiscardInput
				.setText(Msg
						.getString(
								"FSMServiceContainerOutputPropertiesPage.discardInput.label")); //$NON-NLS-1$
		new Label(control, SWT.NONE);
		GridLayoutTools
				.createWrappingLabel(control, SWT.NONE)
				.setText(
						Msg
								.getString(
										"FSMServiceContainerOutputPropertiesPage.discardInput.description")); //$NON-NLS-1$
		// Same two-column span as the discard checkbox, followed by its own description in the
		// widget column.
		cKeepLastModified = new BooleanViewer(control, SWT.NONE);
		cKeepLastModified.getControl().setLayoutData(
				new GridData(0, 0, false, false,
						2, 1));
		cKeepLastModified
				.setText(Msg
						.getString(
								"FSMServiceContainerOutputPropertiesPage.keepLastModified.label")); //$NON-NLS-1$
		new Label(control, SWT.NONE);
		GridLayoutTools
				.createWrappingLabel(control, SWT.NONE)
				.setText(
						Msg
								.getString(
										"FSMServiceContainerOutputPropertiesPage.keepLastModified.description")); //$NON-NLS-1$

	}

	/**
	 * Pushes edits not yet stored into the container before the base commit. The validation result
	 * is dropped here, and the base class decides the return value.
	 */
	protected boolean pageCommit() {
		basicUpdateModel();
		return super.pageCommit();
	}

}

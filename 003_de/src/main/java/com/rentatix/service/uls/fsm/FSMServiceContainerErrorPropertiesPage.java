/*
 * Properties page for the error handling settings of an FSM service container: the error directory
 * and two error file names, the second labeled for collisions. The container's working directory
 * is shown disabled and is also set as the parent directory of the error directory selector, but
 * it is never written back. The directory and file name fields sit inside TextVariableDecorators
 * whose variable roots come from FSMTools. createControl builds the widgets, basicUpdateView fills
 * them from getObject(), and basicUpdateModel writes the three editable values back.
 */
package com.rentatix.service.uls.fsm;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.uls.fsm.FSMServiceContainer;
import de.obvara.swt.viewer.common.FileSelector;
import de.obvara.swt.viewer.common.TextVariableDecorator;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FSMServiceContainerErrorPropertiesPage extends
		CommonPropertiesPage<FSMServiceContainer> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private FileSelector cErrorDir;

	private TextVariableDecorator cErrorDirDecorator;

	private TextViewer cErrorFileName;

	private TextViewer cErrorFileNameCollision;

	private TextVariableDecorator cErrorFileNameCollisionDecorator;

	private TextVariableDecorator cErrorFileNameDecorator;

	/**
	 * Shows the working directory only; it is disabled and has no variable support.
	 */
	private FileSelector cWorkingDir;

	public FSMServiceContainerErrorPropertiesPage() {
		super(Msg.getString("FSMServiceContainerErrorPropertiesPage.title")); //$NON-NLS-1$
	}

	protected IValidationResult basicUpdateModel() {
		// The inherited result is returned as is; the three writes below do not change it.
		IValidationResult result = super.basicUpdateModel();
		String errorDir = cErrorDir.stringValue();
		getObject().setErrorDir(errorDir);

		String errorFileName = cErrorFileName.stringValue();
		getObject().setErrorFileName(errorFileName);

		String errorFileNameCollision = cErrorFileNameCollision.stringValue();
		getObject().setErrorFileNameCollision(errorFileNameCollision);
		return result;
	}

	protected void basicUpdateView() {
		cWorkingDir.setValue(getObject().getWorkingDir());

		// The value shown comes from getErrorDirName, while basicUpdateModel writes through
		// setErrorDir.
		cErrorDir.setValue(getObject().getErrorDirName());
		cErrorDir.setParentDirectory(getObject().getWorkingDir());

		cErrorFileName.setValue(getObject().getErrorFileName());

		cErrorFileNameCollision.setValue(getObject()
				.getErrorFileNameCollision());
	}

	public void createControl(Composite parent) {
		// Scrolled panel with two columns: labels or empty fillers on the left, controls or
		// descriptions on the right.
		Composite panel = createControlScrolledPanel(parent, 2);

		new Label(panel, SWT.NONE).setText(Msg
				.getString("FSMServiceContainerErrorPropertiesPage.parentDirectory.label")); //$NON-NLS-1$
		cWorkingDir = new FileSelector(panel, SWT.NONE);
		cWorkingDir.setSupportVariables(false);
		cWorkingDir.setEnabled(false);
		cWorkingDir.setQueryDirectory(true);
		GridLayoutTools.applyHorizontalFill(cWorkingDir.getControl());

		new Label(panel, SWT.NONE);
		Label l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg.getString("FSMServiceContainerErrorPropertiesPage.parentDirectory.description")); //$NON-NLS-1$

		new Label(panel, SWT.NONE).setText(Msg
				.getString("FSMServiceContainerErrorPropertiesPage.errorDirectory.label")); //$NON-NLS-1$

		cErrorDirDecorator = new TextVariableDecorator(panel, SWT.NONE);
		cErrorDirDecorator.setTextVariableRoot(FSMTools
				.textVariablesDirectory());
		GridLayoutTools.applyHorizontalFill(cErrorDirDecorator);

		// The selector lives in the decorator's container, so the decorator, not the selector,
		// takes the row's horizontal fill.
		cErrorDir = new FileSelector(cErrorDirDecorator.getContainer(),
				SWT.NONE);
		cErrorDir.setSupportVariables(true);
		cErrorDir.setQueryDirectory(true);

		new Label(panel, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg.getString("FSMServiceContainerErrorPropertiesPage.errorDirectory.description")); //$NON-NLS-1$

		new Label(panel, SWT.NONE).setText(Msg
				.getString("FSMServiceContainerErrorPropertiesPage.errorFile.label")); //$NON-NLS-1$

		cErrorFileNameDecorator = new TextVariableDecorator(panel, SWT.NONE);
		cErrorFileNameDecorator.setTextVariableRoot(FSMTools
				.textVariablesFile());
		GridLayoutTools.applyHorizontalFill(cErrorFileNameDecorator);

		// Plain text field inside the decorator, using the file variables root rather than the
		// directory one.
		cErrorFileName = new TextViewer(cErrorFileNameDecorator.getContainer(),
				SWT.BORDER);

		new Label(panel, SWT.NONE).setText(Msg
				.getString("FSMServiceContainerErrorPropertiesPage.errorFileCollision.label")); //$NON-NLS-1$

		cErrorFileNameCollisionDecorator = new TextVariableDecorator(panel,
				SWT.NONE);
		cErrorFileNameCollisionDecorator.setTextVariableRoot(FSMTools
				.textVariablesFile());
		GridLayoutTools.applyHorizontalFill(cErrorFileNameCollisionDecorator);

		cErrorFileNameCollision = new TextViewer(
				cErrorFileNameCollisionDecorator.getContainer(), SWT.BORDER);

		// A single description row follows both file name rows and sits under the collision field.
		new Label(panel, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg.getString("FSMServiceContainerErrorPropertiesPage.errorFile.description")); //$NON-NLS-1$
	}

	@Override
	protected boolean pageCommit() {
		// The model is updated before the inherited commit, and its validation result is dropped.
		basicUpdateModel();
		return super.pageCommit();
	}
}

/*
 * Properties page that edits an FSMServiceContainer's temporary directory and its delete-after
 * number, and shows the working directory read-only. createControl builds the widgets,
 * basicUpdateView copies container values into them, and basicUpdateModel writes the two editable
 * values back. pageCommit runs basicUpdateModel before the superclass commit, so the widget values
 * reach the container first.
 */
package com.rentatix.service.uls.fsm;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.uls.fsm.FSMServiceContainer;
import de.obvara.swt.viewer.common.FileSelector;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.swt.viewer.common.TextVariableDecorator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FSMServiceContainerTempPropertiesPage extends
		CommonPropertiesPage<FSMServiceContainer> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Integer field for the container's delete-after value, read with intValue in
	 * basicUpdateModel.
	 */
	private IntegerViewer cDeleteAfter;

	private FileSelector cTempDir;

	/**
	 * Wraps cTempDir and offers the variable palette from FSMTools.textVariablesDirectory for the
	 * temp directory text.
	 */
	private TextVariableDecorator cTempDirDecorator;

	/**
	 * Disabled selector that only shows the working directory; basicUpdateModel never writes it
	 * back.
	 */
	private FileSelector cWorkingDir;

	public FSMServiceContainerTempPropertiesPage() {
		super(Msg.getString("FSMServiceContainerTempPropertiesPage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		// The returned result comes from the superclass only; the two values below are stored
		// without a check of their own.
		IValidationResult result = super.basicUpdateModel();
		String s = cTempDir.stringValue();
		getObject().setTempDir(s);
		int i = cDeleteAfter.intValue();
		getObject().setDeleteAfter(i);
		return result;
	}

	@Override
	protected void basicUpdateView() {
		// The view shows getTempDirName, while the model is written through setTempDir.
		cWorkingDir.setValue(getObject().getWorkingDir());
		cDeleteAfter.setValue(getObject().getDeleteAfter());
		cTempDir.setValue(getObject().getTempDirName());
		// The selector gets the container's current working directory as its parent directory,
		// refreshed on each view update.
		cTempDir.setParentDirectory(getObject().getWorkingDir());
	}

	@Override
	public void createControl(Composite parent) {
		// Two-column grid: each setting is a label row followed by a description row.
		Composite container = createControlScrolledPanel(parent, 2);
		Label l;
		{
			l = new Label(container, SWT.NONE);
			l
					.setText(Msg
							.getString("FSMServiceContainerTempPropertiesPage.parentDirectory.label")); //$NON-NLS-1$
			cWorkingDir = new FileSelector(container, SWT.NONE);
			cWorkingDir.setSupportVariables(false);
			cWorkingDir.setEnabled(false);
			cWorkingDir.setQueryDirectory(true);
			GridLayoutTools.applyHorizontalFill(cWorkingDir.getControl());
		}

		{
			// Empty label fills the first column so the description lands under the control in the
			// second column.
			new Label(container, SWT.NONE);
			l = GridLayoutTools.createWrappingLabel(container, SWT.NONE);
			l
					.setText(Msg
							.getString("FSMServiceContainerTempPropertiesPage.parentDirectory.description")); //$NON-NLS-1$
		}
		{
			l = new Label(container, SWT.NONE);
			l
					.setText(Msg
							.getString("FSMServiceContainerTempPropertiesPage.tempDirectory.label")); //$NON-NLS-1$
			cTempDirDecorator = new TextVariableDecorator(container,
					SWT.NONE);
			cTempDirDecorator.setTextVariableRoot(FSMTools
					.textVariablesDirectory());
			// The decorator, not cTempDir, takes the horizontal fill, because the selector is
			// built inside the decorator's container.
			GridLayoutTools.applyHorizontalFill(cTempDirDecorator);
			cTempDir = new FileSelector(cTempDirDecorator.getContainer(),
					SWT.NONE);
			cTempDir.setSupportVariables(true);
			cTempDir.setQueryDirectory(true);
		}
		{
			new Label(container, SWT.NONE);
			l = GridLayoutTools.createWrappingLabel(container, SWT.NONE);
			l
					.setText(Msg
							.getString("FSMServiceContainerTempPropertiesPage.tempDirectory.description")); //$NON-NLS-1$
		}
		{
			l = new Label(container, SWT.NONE);
			l
					.setText(Msg
							.getString("FSMServiceContainerTempPropertiesPage.deleteAfter.label")); //$NON-NLS-1$
			cDeleteAfter = new IntegerViewer(container, SWT.BORDER);
			GridLayoutTools.applyHorizontalFill(cDeleteAfter.getControl());
		}
		{
			new Label(container, SWT.NONE);
			l = GridLayoutTools.createWrappingLabel(container, SWT.NONE);
			l
					.setText(Msg
							.getString("FSMServiceContainerTempPropertiesPage.deleteAfter.description")); //$NON-NLS-1$
		}
	}

	@Override
	protected boolean pageCommit() {
		// The validation result is discarded here; the commit goes on whatever basicUpdateModel
		// returns.
		basicUpdateModel();
		return super.pageCommit();
	}

}

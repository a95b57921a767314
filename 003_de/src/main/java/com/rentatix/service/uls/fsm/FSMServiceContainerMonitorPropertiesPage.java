/*
 * Properties page for the monitoring settings of an FSM service container. It covers the monitored
 * directory, four check boxes for locking, scanning subdirectories and deleting, and four
 * integers: monitor delay, test delay, retry count and retry delay. The working directory appears
 * disabled and serves as parent directory of the monitor directory selector; it is not written
 * back. createControl must build the widgets before basicUpdateView copies values from getObject()
 * into them and basicUpdateModel copies nine values back. pageCommit runs basicUpdateModel before
 * the inherited commit.
 */
package com.rentatix.service.uls.fsm;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.uls.fsm.FSMServiceContainer;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.FileSelector;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.swt.viewer.common.TextVariableDecorator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FSMServiceContainerMonitorPropertiesPage extends
		CommonPropertiesPage<FSMServiceContainer> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Check box for deleting after processing, as its deleteAfterProcessing label key shows.
	 */
	private BooleanViewer cDeleteImmediately;

	private BooleanViewer cDeleteSubdirectories;

	private IntegerViewer cMonitorDelay;

	/**
	 * Holds the monitor directory with variable support, embedded in cMonitorDirDecorator.
	 */
	private FileSelector cMonitorDir;

	private TextVariableDecorator cMonitorDirDecorator;

	/**
	 * Check box that has no description row of its own.
	 */
	private BooleanViewer cLockMonitorDir;

	private IntegerViewer cRetryCount;

	private IntegerViewer cRetryDelay;

	private BooleanViewer cScanSubDir;

	private IntegerViewer cTestDelay;

	/**
	 * Working directory display only: disabled, no variables, never written to the model.
	 */
	private FileSelector cWorkingDir;

	public FSMServiceContainerMonitorPropertiesPage() {
		super(Msg.getString("FSMServiceContainerMonitorPropertiesPage.title")); //$NON-NLS-1$
	}

	protected IValidationResult basicUpdateModel() {
		// The inherited result is returned unchanged; the nine writes below do not change it.
		IValidationResult result = super.basicUpdateModel();
		boolean deleteImmediately = cDeleteImmediately.booleanValue();
		getObject().setDeleteImmediately(deleteImmediately);

		boolean deleteSubdirectories = cDeleteSubdirectories.booleanValue();
		getObject().setDeleteSubdirectories(deleteSubdirectories);

		// Integer fields are read with intValue, so the model gets whatever int the viewer yields,
		// and this page enforces no range.
		int monitorDelay = cMonitorDelay.intValue();
		getObject().setMonitorDelay(monitorDelay);

		String monitorDir = cMonitorDir.stringValue();
		getObject().setMonitorDir(monitorDir);

		boolean lockMonitorDir = cLockMonitorDir.booleanValue();
		getObject().setLockMonitorDir(lockMonitorDir);

		boolean scanSubDir = cScanSubDir.booleanValue();
		getObject().setScanSubDir(scanSubDir);

		int testDelay = cTestDelay.intValue();
		getObject().setTestDelay(testDelay);

		int retryCount = cRetryCount.intValue();
		getObject().setRetryCount(retryCount);

		int retryDelay = cRetryDelay.intValue();
		getObject().setRetryDelay(retryDelay);

		return result;
	}

	protected void basicUpdateView() {
		cWorkingDir.setValue(getObject().getWorkingDir());

		cDeleteImmediately.setValue(getObject().isDeleteImmediately());
		cDeleteSubdirectories.setValue(getObject().isDeleteSubdirectories());

		cMonitorDelay.setValue(getObject().getMonitorDelay());

		// Shown from getMonitorDirName while basicUpdateModel writes through setMonitorDir; the
		// working directory is then passed as the selector's parent directory.
		cMonitorDir.setValue(getObject().getMonitorDirName());
		cMonitorDir.setParentDirectory(getObject().getWorkingDir());

		cLockMonitorDir.setValue(getObject().isLockMonitorDir());
		cScanSubDir.setValue(getObject().isScanSubDir());

		cTestDelay.setValue(getObject().getTestDelay());

		cRetryCount.setValue(getObject().getRetryCount());

		cRetryDelay.setValue(getObject().getRetryDelay());
	}

	public void createControl(Composite parent) {
		// Two-column scrolled panel in which each text or number field is a label-and-control row
		// followed by an empty filler and a wrapping description row.
		Composite panel = createControlScrolledPanel(parent, 2);

		new Label(panel, SWT.NONE).setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.parentDirectory.label")); //$NON-NLS-1$
		cWorkingDir = new FileSelector(panel, SWT.NONE);
		cWorkingDir.setSupportVariables(false);
		cWorkingDir.setEnabled(false);
		cWorkingDir.setQueryDirectory(true);
		GridLayoutTools.applyHorizontalFill(cWorkingDir.getControl());

		new Label(panel, SWT.NONE);
		Label l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg.getString("FSMServiceContainerMonitorPropertiesPage.parentDirectory.description")); //$NON-NLS-1$

		new Label(panel, SWT.NONE).setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.monitorDirectory.label")); //$NON-NLS-1$

		// Directory variables root from FSMTools, the same root the error page uses for its
		// directory field.
		cMonitorDirDecorator = new TextVariableDecorator(panel, SWT.NONE);
		cMonitorDirDecorator.setTextVariableRoot(FSMTools
				.textVariablesDirectory());
		GridLayoutTools.applyHorizontalFill(cMonitorDirDecorator);

		// Child of the decorator's container, so the decorator takes the horizontal fill.
		cMonitorDir = new FileSelector(cMonitorDirDecorator.getContainer(),
				SWT.NONE);
		cMonitorDir.setSupportVariables(true);
		cMonitorDir.setQueryDirectory(true);

		new Label(panel, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg.getString("FSMServiceContainerMonitorPropertiesPage.MonitorDirectory.description")); //$NON-NLS-1$

		// Check boxes carry their own text and span both columns through a horizontal span of 2,
		// so they need no left label.
		cLockMonitorDir = new BooleanViewer(panel, SWT.NONE);
		cLockMonitorDir.getControl().setLayoutData(
				new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1));
		cLockMonitorDir.setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.lockMonitorDir.label")); //$NON-NLS-1$

		// The lock and scan check boxes follow each other, and only the scan check box gets a
		// description row after it.
		cScanSubDir = new BooleanViewer(panel, SWT.NONE);
		cScanSubDir.getControl().setLayoutData(
				new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1));
		cScanSubDir.setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.scanSubdirectories.label")); //$NON-NLS-1$

		new Label(panel, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg.getString("FSMServiceContainerMonitorPropertiesPage.scanSubdirectories.description")); //$NON-NLS-1$

		cDeleteSubdirectories = new BooleanViewer(panel, SWT.NONE);
		cDeleteSubdirectories.getControl().setLayoutData(
				new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1));
		cDeleteSubdirectories.setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.deleteSubdirectories.label")); //$NON-NLS-1$

		new Label(panel, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg.getString("FSMServiceContainerMonitorPropertiesPage.deleteSubdirectories.description")); //$NON-NLS-1$

		// Same two-column span pattern, with its description row using the deleteAfterProcessing
		// keys.
		cDeleteImmediately = new BooleanViewer(panel, SWT.NONE);
		cDeleteImmediately.getControl().setLayoutData(
				new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1));
		cDeleteImmediately.setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.deleteAfterProcessing.label")); //$NON-NLS-1$

		new Label(panel, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg.getString("FSMServiceContainerMonitorPropertiesPage.deleteAfterProcessing.description")); //$NON-NLS-1$

		new Label(panel, SWT.NONE).setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.monitorDelay.label")); //$NON-NLS-1$
		// Numeric settings start here in the order monitor delay, test delay, retry count, retry
		// delay, each followed by its description row.
		cMonitorDelay = new IntegerViewer(panel, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cMonitorDelay.getControl());

		new Label(panel, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.monitorDelay.description")); //$NON-NLS-1$

		new Label(panel, SWT.NONE).setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.testDelay.label")); //$NON-NLS-1$

		cTestDelay = new IntegerViewer(panel, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cTestDelay.getControl());

		new Label(panel, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.testDelay.description")); //$NON-NLS-1$

		new Label(panel, SWT.NONE).setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.retryCount.label")); //$NON-NLS-1$
		cRetryCount = new IntegerViewer(panel, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cRetryCount.getControl());

		new Label(panel, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.retryCount.description")); //$NON-NLS-1$

		new Label(panel, SWT.NONE).setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.retryDelay.label")); //$NON-NLS-1$
		cRetryDelay = new IntegerViewer(panel, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cRetryDelay.getControl());

		new Label(panel, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg
				.getString("FSMServiceContainerMonitorPropertiesPage.retryDelay.description")); //$NON-NLS-1$
	}

	@Override
	protected boolean pageCommit() {
		// Widget values reach the model before the inherited commit, and the validation result is
		// discarded.
		basicUpdateModel();
		return super.pageCommit();
	}
}

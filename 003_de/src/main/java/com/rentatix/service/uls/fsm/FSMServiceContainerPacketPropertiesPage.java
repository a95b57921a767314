/*
 * Properties page for a container's packet settings: a marker text, a log file name and a global
 * error handling flag. createControl builds the widgets, and basicUpdateView fills them from the
 * container. basicUpdateModel writes them back, and pageCommit calls it before the base commit, so
 * the container holds the edited values when the base class commits.
 */
package com.rentatix.service.uls.fsm;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.uls.fsm.FSMServiceContainer;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FSMServiceContainerPacketPropertiesPage extends
		CommonPropertiesPage<FSMServiceContainer> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cPacketMarker;
	private TextViewer cPacketLogFile;
	private BooleanViewer cPacketGlobalErrorHandling;

	public FSMServiceContainerPacketPropertiesPage() {
		super(
				Msg.getString(
						"FSMServiceContainerPacketPropertiesPage.title")); //$NON-NLS-1$
	}

	/**
	 * Copies the three widget values into the container in turn. The base class result is returned
	 * as is, so these values are not validated here.
	 */
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		String packetMarker = cPacketMarker.stringValue();
		getObject().setPacketMarker(packetMarker);
		String packetLogFileName = cPacketLogFile.stringValue();
		getObject().setPacketLogFileName(packetLogFileName);
		boolean packetGlobalErrorHandling = cPacketGlobalErrorHandling.booleanValue();
		getObject().setPacketGlobalErrorHandling(packetGlobalErrorHandling);

		return result;
	}

	protected void basicUpdateView() {
		cPacketMarker.setValue(getObject().getPacketMarker());
		cPacketLogFile.setValue(getObject().getPacketLogFileName());
		cPacketGlobalErrorHandling.setValue(getObject().isPacketGlobalErrorHandling());
	}

	public void createControl(Composite parent) {
		// Two-column grid: a label and its widget, then an empty label so the wrapping description
		// falls into the widget column beneath them.
		Composite control = createControlScrolledPanel(parent, 2);
		new Label(control, SWT.NONE).setText(Msg.getString(
				"FSMServiceContainerPacketPropertiesPage.packetMarker.label")); //$NON-NLS-1$
		cPacketMarker = new TextViewer(control, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cPacketMarker.getControl());
		new Label(control, SWT.NONE);
		GridLayoutTools.createWrappingLabel(control, SWT.NONE).setText(
				Msg.getString(
						"FSMServiceContainerPacketPropertiesPage.packetMarker.description")); //$NON-NLS-1$
		new Label(control, SWT.NONE).setText(Msg.getString(
				"FSMServiceContainerPacketPropertiesPage.packetLogFile.label")); //$NON-NLS-1$
		cPacketLogFile = new TextViewer(control, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cPacketLogFile.getControl());
		new Label(control, SWT.NONE);
		GridLayoutTools.createWrappingLabel(control, SWT.NONE).setText(
				Msg.getString(
						"FSMServiceContainerPacketPropertiesPage.packetLogFile.description")); //$NON-NLS-1$
		// The checkbox carries its own label text and spans both columns in one row, so it needs
		// no separate label cell.
		cPacketGlobalErrorHandling = new BooleanViewer(control, SWT.NONE);
		cPacketGlobalErrorHandling.getControl().setLayoutData(
				new GridData(0, 0, false, false,
						2, 1));
		cPacketGlobalErrorHandling
				.setText(Msg
						.getString(
								"FSMServiceContainerPacketPropertiesPage.packetGlobalErrorHandling.label")); //$NON-NLS-1$
		new Label(control, SWT.NONE);
		GridLayoutTools
				.createWrappingLabel(control, SWT.NONE)
				.setText(
						Msg
								.getString(
										"FSMServiceContainerPacketPropertiesPage.packetGlobalErrorHandling.description")); //$NON-NLS-1$

	}

	/**
	 * Makes sure edits not yet stored reach the container before the base commit. The validation
	 * result from basicUpdateModel is ignored, and the base class decides the return value.
	 */
	protected boolean pageCommit() {
		basicUpdateModel();
		return super.pageCommit();
	}
}

/*
 * Properties page for the file patterns a container watches: the monitor extension and pattern,
 * the attachment extension, and a transparent files flag with its own extension and pattern.
 * createControl lays the widgets out once, and basicUpdateView loads them from the container.
 * basicUpdateModel stores them back, and pageCommit runs it before the base class commit. Nothing
 * ties the transparent fields to the checkbox: they stay editable and are written back whatever
 * its state.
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

public class FSMServiceContainerPatternPropertiesPage extends
		CommonPropertiesPage<FSMServiceContainer> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Screen order is monitor extension, monitor pattern, attachment extension, then the
	 * transparent group, matching these field declarations.
	 */
	private TextViewer cMonitorExtension;
	private TextViewer cMonitorPattern;
	private TextViewer cAttachmentExtension;

	private BooleanViewer cTransparentFiles;
	private TextViewer cTransparentExtension;
	private TextViewer cTransparentPattern;

	public FSMServiceContainerPatternPropertiesPage() {
		super(
				Msg.getString(
						"FSMServiceContainerPatternPropertiesPage.title")); //$NON-NLS-1$
	}

	/**
	 * Writes all six values into the container, starting with the attachment extension, unlike the
	 * screen order. The base class result is returned unchanged.
	 */
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		String attachmentExtension = cAttachmentExtension.stringValue();
		getObject().setAttachmentExtension(attachmentExtension);
		String monitorExtension = cMonitorExtension.stringValue();
		getObject().setMonitorExtension(monitorExtension);
		String monitorPattern = cMonitorPattern.stringValue();
		getObject().setMonitorPattern(monitorPattern);
		boolean transparentFiles = cTransparentFiles.booleanValue();
		getObject().setTransparentFiles(transparentFiles);
		String transparentExtension = cTransparentExtension.stringValue();
		getObject().setTransparentExtension(transparentExtension);
		String transparentPattern = cTransparentPattern.stringValue();
		getObject().setTransparentPattern(transparentPattern);
		return result;
	}

	/**
	 * Mirror of basicUpdateModel: each widget is loaded from the matching getter, so a setting
	 * added to one method needs its counterpart in the other.
	 */
	protected void basicUpdateView() {
		cAttachmentExtension.setValue(getObject().getAttachmentExtension());
		cMonitorExtension.setValue(getObject().getMonitorExtension());
		cMonitorPattern.setValue(getObject().getMonitorPattern());
		cTransparentFiles.setValue(getObject().isTransparentFiles());
		cTransparentExtension.setValue(getObject().getTransparentExtension());
		cTransparentPattern.setValue(getObject().getTransparentPattern());
	}

	public void createControl(Composite parent) {
		// Two-column grid: each row is a label and its widget, followed by an empty label and a
		// wrapping description placed under the widget. Every control takes the next cell, so the
		// creation order is the layout.
		Composite control = createControlScrolledPanel(parent, 2);
		new Label(control, SWT.NONE).setText(Msg.getString(
				"FSMServiceContainerPatternPropertiesPage.monitorExtension.label"));
		cMonitorExtension = new TextViewer(control, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cMonitorExtension.getControl());
		new Label(control, SWT.NONE);
		GridLayoutTools.createWrappingLabel(control, SWT.NONE).setText(
				Msg.getString(
						"FSMServiceContainerPatternPropertiesPage.monitorExtension.description")); //$NON-NLS-1$
		new Label(control, SWT.NONE).setText(Msg.getString(
				"FSMServiceContainerPatternPropertiesPage.monitorPattern.label"));
		cMonitorPattern = new TextViewer(control, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cMonitorPattern.getControl());
		new Label(control, SWT.NONE);
		GridLayoutTools.createWrappingLabel(control, SWT.NONE).setText(
				Msg.getString(
						"FSMServiceContainerPatternPropertiesPage.monitorPattern.description")); //$NON-NLS-1$
		new Label(control, SWT.NONE).setText(Msg.getString(
				"FSMServiceContainerPatternPropertiesPage.attachmentExtension.label")); //$NON-NLS-1$
		cAttachmentExtension = new TextViewer(control, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cAttachmentExtension.getControl());
		new Label(control, SWT.NONE);
		GridLayoutTools.createWrappingLabel(control, SWT.NONE).setText(
				Msg.getString(
						"FSMServiceContainerPatternPropertiesPage.attachmentExtension.description")); //$NON-NLS-1$
		// The checkbox spans both columns in one row and grabs no extra space; its label is its
		// own text, so no label cell precedes it.
		cTransparentFiles = new BooleanViewer(control, SWT.NONE);
		cTransparentFiles.getControl().setLayoutData(
				new GridData(0, 0, false, false,
						2, 1));
		cTransparentFiles
				.setText(Msg
						.getString(
								"FSMServiceContainerPatternPropertiesPage.transparentFiles.label"));
		new Label(control, SWT.NONE);
		GridLayoutTools
				.createWrappingLabel(control, SWT.NONE)
				.setText(
						Msg
								.getString(
										"FSMServiceContainerPatternPropertiesPage.transparentFiles.description"));
		// The transparent extension and pattern rows follow the checkbox but are always enabled.
		// Their values are saved even when the checkbox is off.
		new Label(control, SWT.NONE).setText(Msg.getString(
				"FSMServiceContainerPatternPropertiesPage.transparentExtension.label")); //$NON-NLS-1$
		cTransparentExtension = new TextViewer(control, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cTransparentExtension.getControl());
		new Label(control, SWT.NONE);
		GridLayoutTools.createWrappingLabel(control, SWT.NONE).setText(
				Msg.getString(
						"FSMServiceContainerPatternPropertiesPage.transparentExtension.description")); //$NON-NLS-1$
		new Label(control, SWT.NONE).setText(Msg.getString(
				"FSMServiceContainerPatternPropertiesPage.transparentPattern.label"));
		cTransparentPattern = new TextViewer(control, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cTransparentPattern.getControl());
		new Label(control, SWT.NONE);
		GridLayoutTools.createWrappingLabel(control, SWT.NONE).setText(
				Msg.getString(
						"FSMServiceContainerPatternPropertiesPage.transparentPattern.description")); //$NON-NLS-1$
	}

	/**
	 * Stores pending edits in the container before the base commit. The validation result is
	 * discarded and the base class decides what is returned.
	 */
	protected boolean pageCommit() {
		basicUpdateModel();
		return super.pageCommit();
	}

}

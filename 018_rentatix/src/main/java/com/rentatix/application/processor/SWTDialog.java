/*
 * JFace dialog that renders a DialogProcessor. The processor supplies the parent window, shell
 * style, blocking, title, initial size, content and which buttons appear, and the dialog calls
 * back its ok and cancel methods. The window's close box is mapped to cancel or ok, and the native
 * close is vetoed. A strip beside the buttons shows activity reported through reportActivityStart;
 * other reports go to the global Reporter.
 */
package com.rentatix.application.processor;

import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.IWidgetItemCustomizer;
import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class SWTDialog extends TrayDialog implements IReporter {

	/**
	 * The processor this dialog displays; it is the source of all settings and receives ok and
	 * cancel.
	 */
	private DialogProcessor model;

	private IComponent rootComponent;

	private boolean closing = false;

	private Label activityLabel;

	private ProgressBar activityBar;

	private final Object CLOSE_LOCK = new Object();

	/**
	 * Without a parent window the default parent shell from SWTStageTools is used; otherwise the
	 * parent component's impl must be a Shell. Style and block-on-open are copied once here, so
	 * later changes on the model do not reach this dialog.
	 */
	public SWTDialog(DialogProcessor model) {
		super(model.getParentWindow() == null ? SWTStageTools
				.getParentShellOrDefault() : (Shell) model.getParentWindow()
				.getImpl());
		this.model = model;
		setShellStyle(getModel().getShellStyle());
		setBlockOnOpen(getModel().isBlockOnOpen());
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	protected void cancelPressed() {
		// The lock and the closing flag stop re-entry. Because synchronized is re-entrant, if
		// model.cancel() leads back into cancelPressed or okPressed on the same thread, the nested
		// call sees closing set and returns. The flag is reset in finally even when the model
		// throws. Unlike the JFace default, the window is not closed here.
		synchronized (CLOSE_LOCK) {
			if (closing) {
				return;
			}
			closing = true;
			try {
				setReturnCode(CANCEL);
				getModel().cancel();
			} finally {
				closing = false;
			}
		}
	}

	/*
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		newShell.setText(getModel().getLabel());
		SWTTools.configureShell(newShell);
		// Pressing the close box runs cancel when a cancel button is offered, otherwise ok.
		// Setting doit to false vetoes the native close, so the shell stays open unless something
		// else closes it.
		newShell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				if (getModel().isCancelAvailable()) {
					cancelPressed();
				} else {
					okPressed();
				}
				e.doit = false;
			}
		});
		super.configureShell(newShell);
	}

	/**
	 * Builds a two-column strip: a progress bar with a 50-pixel width hint, hidden until an
	 * activity starts, and a label beside it. The 0 to 100 range matches the selections of 50 and
	 * 100 set by reportActivityStart.
	 */
	protected void createActivityBar(Composite parent) {
		Composite bar = new Composite(parent, SWT.NONE);
		GridLayout rowLayout = new GridLayout(2, false);
		SWTTools.configureLayout(rowLayout, true);
		bar.setLayout(rowLayout);
		activityBar = new ProgressBar(bar, SWT.HORIZONTAL | SWT.INDETERMINATE);
		activityBar.setForeground(activityBar.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
		GridData progressData = new GridData();
		progressData.grabExcessVerticalSpace = true;
		progressData.widthHint = 50;
		progressData.verticalAlignment = SWT.CENTER;
		activityBar.setLayoutData(progressData);
		activityBar.setMinimum(0);
		activityBar.setMaximum(100);
		activityLabel = new Label(bar, SWT.RIGHT);
		GridData labelData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		labelData.widthHint = 100;
		activityLabel.setLayoutData(labelData);
		activityBar.setVisible(false);
	}

	protected Control createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());
		createActivityBar(composite);
		// The JFace button section becomes the second column and grabs the spare width. The cast
		// assumes JFace gave it GridData.
		Control buttonSection = super.createButtonBar(composite);
		data = (GridData) buttonSection.getLayoutData();
		data.grabExcessHorizontalSpace = true;
		return composite;
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		GridLayout parentLayout = (GridLayout) parent.getLayout();
		// JFace's createButton adds a column to the layout of the composite it is given, here the
		// inner bar. The outer layout therefore needs only one extra column, for the bar itself.
		parentLayout.numColumns++;
		Composite bar = new Composite(parent, SWT.NONE);
		GridLayout rowLayout = new GridLayout(0, false);
		SWTTools.configureLayout(rowLayout, false);
		bar.setLayout(rowLayout);
		// Extra widgets come from a widget definition registered under the factory id plus
		// "/buttonbar", so "edit" gives "edit/buttonbar". Each built item gets the processor as
		// its "context" attribute, and one column is added for them.
		String id = getModel().getFactory().getId();
		if (id != null) {
			String buttonbarId = id + "/buttonbar";
			IWidgetDefinition widgetDefinition = WidgetDefinitionRegistry.get()
					.getWidgetDefinition(buttonbarId);
			if (widgetDefinition != null) {
				rowLayout.numColumns += 1;
				WidgetTools.build(null, bar, widgetDefinition,
						new IWidgetItemCustomizer() {
							public void customizeWidgetItem(IWidgetItem item) {
								item.setAttribute("context", getModel());
							}
						});
			}
		}
		// With ok available, OK and optionally Cancel are shown. Otherwise a close-available
		// dialog gets a single OK_ID button labeled Close, and with neither flag no buttons
		// appear. Cancel is also created as a default button, so OK is set as the default
		// afterwards to win.
		if (getModel().isOkAvailable()) {
			Button okButton = createButton(bar, IDialogConstants.OK_ID,
					IDialogConstants.OK_LABEL, true);
			if (getModel().isCancelAvailable()) {
				createButton(bar, IDialogConstants.CANCEL_ID,
						IDialogConstants.CANCEL_LABEL, true);
			}
			getShell().setDefaultButton(okButton);

		} else {
			if (getModel().isCloseAvailable()) {
				Button okButton = createButton(bar, IDialogConstants.OK_ID,
						IDialogConstants.CLOSE_LABEL, true);
				getShell().setDefaultButton(okButton);
			}
		}
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// The inherited area's margins and spacing are zeroed so the pane and separator sit edge
		// to edge.
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) dialogArea.getLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		dialogArea.setBackground(dialogArea.getDisplay().getSystemColor(SWT.COLOR_CYAN));
		// create the component area
		Composite pane = new Composite(dialogArea, SWT.NONE);
		GridLayout paneLayout = new GridLayout();
		SWTTools.configureLayout(paneLayout, true);
		paneLayout.numColumns = 1;
		pane.setLayout(paneLayout);
		pane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// create the SWTComponent
		rootComponent = new SWTComponent(pane);
		getModel().createComponent(getRootComponent());
		// separator line
		Label sep = new Label(dialogArea, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		return dialogArea;
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
	 */
	protected Point getInitialSize() {
		// A null size from the model falls back to the size JFace computes.
		Point s = getModel().getInitialSize();
		if (s == null) {
			return super.getInitialSize();
		} else {
			return s;
		}
	}

	public DialogProcessor getModel() {
		return model;
	}

	protected IComponent getRootComponent() {
		return rootComponent;
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		synchronized (CLOSE_LOCK) {
			if (closing) {
				return;
			}
			closing = true;
			try {
				setReturnCode(OK);
				getModel().ok();
			} finally {
				closing = false;
			}
		}
	}

	public IProgressMonitor reportActivityStart(final IMessage message,
			final int maximum) {
		// When the returned status finishes, its onFinally clears the label, sets the bar to 100
		// and hides it, then runs the base cleanup.
		ReportStatus status = new ReportStatus(null) {
			protected void onFinally() {
				Toolkit.get().invokeUpdate(new Runnable() {
					public void run() {
						if (activityBar == null) {
							return;
						}
						activityLabel.setText("");
						activityBar.setSelection(100);
						activityBar.setVisible(false);
					}
				});
				super.onFinally();
			}
		};
		// The null check covers reports made before the button bar, and with it the activity
		// strip, exists; the status is still returned. The bar shows 50, and the strip is laid out
		// again so the new label text fits.
		Toolkit.get().invokeUpdate(new Runnable() {
			public void run() {
				if (activityBar == null) {
					return;
				}
				activityLabel.setText(message.getString());
				activityBar.setVisible(true);
				activityBar.setSelection(50);
				activityBar.getParent().layout();
			}
		});
		status.enter();
		return status;
	}

	/**
	 * Error, message and status reports are not shown in the dialog but forwarded to the global
	 * Reporter.
	 */
	public void reportError(String title, String message, Throwable ex, int bitFlag) {
		Reporter.get().reportError(title, message, ex, bitFlag);
	}

	public void reportMessage(String title, String message, int bitFlag) {
		Reporter.get().reportMessage(title, message, bitFlag);
	}

	public void reportStatus(String status, int bitFlag) {
		Reporter.get().reportStatus(status, bitFlag);
	}

}

/*
 * Bridges the settings page model to SWT through a private JFace DialogPage that it owns.
 * basicCreateComponent creates that page, whose createControl runs the subclass createControl and
 * then updateView, and wraps the resulting control as a component. The dialog-unit, shell, control
 * and error-message helpers forward to it, so they work only after that step. updateModel and
 * updateView print any exception from the overridable steps instead of throwing it.
 */
package com.rentatix.claptz.common.settings.swt;

import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class CommonSettingsPage<T> extends
        com.rentatix.claptz.common.settings.ui.CommonSettingsPage<T> {

	/**
	 * Its overrides only re-declare protected JFace methods so the outer page can reach them,
	 * while createControl and dispose route back to the outer page.
	 */
	private class DialogPageImpl extends DialogPage {

		public DialogPageImpl(String name) {
			super(name);
		}

		@Override
		protected int convertHorizontalDLUsToPixels(int dlus) {
			return super.convertHorizontalDLUsToPixels(dlus);
		}

		@Override
		protected int convertWidthInCharsToPixels(int widthInChars) {
			return super.convertWidthInCharsToPixels(widthInChars);
		}

		/**
		 * Building the controls first lets updateView fill widgets that already exist.
		 */
		public void createControl(Composite parent) {
			CommonSettingsPage.this.createControl(parent);
			CommonSettingsPage.this.updateView();
		}

		@Override
		public void dispose() {
			super.dispose();
			// The outer hook runs after JFace has disposed the page.
			CommonSettingsPage.this.onDispose();
		}

		@Override
		protected void initializeDialogUnits(Control control) {
			super.initializeDialogUnits(control);
		}

		@Override
		protected void setControl(Control control) {
			super.setControl(control);
		}
	}

	/**
	 * Stays null until basicCreateComponent runs; getControl checks for that, but the other
	 * forwarding helpers expect it to be set.
	 */
	private CommonSettingsPage<T>.DialogPageImpl dialogPage;

	public CommonSettingsPage() {
		super();
	}

	public CommonSettingsPage(String name) {
		super(name);
	}

	protected IComponent basicCreateComponent(IComponent parentComponent) {
		Composite parent = (Composite) parentComponent.getImpl();
		dialogPage = new DialogPageImpl(getLabel());
		dialogPage.createControl(parent);
		// getControl returns whatever the subclass createControl passed to setControl, such as the
		// scroll from createControlScrolledPanel.
		return new SWTComponent<Control>(getControl());
	}

	protected IValidationResult basicUpdateModel() {
		// The default builds a result for the validation target, which is null here unless a
		// subclass overrides getValidationTarget.
		return new ValidationResult(getValidationTarget());
	}

	protected void basicUpdateView() {
	}

	protected int convertHorizontalDLUsToPixels(int dlus) {
		return dialogPage.convertHorizontalDLUsToPixels(dlus);
	}

	protected int convertWidthInCharsToPixels(int widthInChars) {
		return dialogPage.convertWidthInCharsToPixels(widthInChars);
	}

	protected abstract void createControl(Composite parent);

	protected Composite createControlScrolledPanel(
	        Composite parent, int columns) {
		ScrolledComposite scroll = new VerticallyScrolledComposite(parent,
		        SWT.NONE);
		scroll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(scroll);

		Composite content = new Composite(scroll, SWT.NONE);
		GridLayout layout = new GridLayout(columns, false);
		SWTTools.configureLayout(layout, false);
		content.setLayout(layout);
		// Callers add widgets to the returned content, laid out in the given number of columns,
		// which need not have equal widths.
		scroll.setContent(content);
		return content;
	}

	protected Control getControl() {
		if (null == dialogPage) {
			return null;
		}
		return dialogPage.getControl();
	}

	protected Shell getShell() {
		return dialogPage.getShell();
	}

	protected Object getValidationTarget() {
		return null;
	}

	protected void initializeDialogUnits(Control control) {
		dialogPage.initializeDialogUnits(control);
	}

	protected void onDispose() {
	}

	protected void setControl(Control newControl) {
		dialogPage.setControl(newControl);
	}

	protected void setErrorMessage(String newMessage) {
		dialogPage.setErrorMessage(newMessage);
	}

	protected final IValidationResult updateModel() {
		try {
			return basicUpdateModel();
		} catch (Exception e) {
			e.printStackTrace();
			return new ValidationResult(getValidationTarget());
		}
	}

	protected final void updateView() {
		try {
			basicUpdateView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

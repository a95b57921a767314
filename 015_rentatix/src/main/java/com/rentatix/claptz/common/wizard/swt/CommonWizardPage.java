/*
 * Base for wizard pages that stack an optional header, a body and a footer in a one-column grid,
 * with the content left to subclass hooks. createControl builds the container and calls
 * createControlHeader, createControlBody and createControlFooter in that order. It gives each
 * non-null result its layout data, then calls update. The footer holds the subclass's footer
 * content plus, when the page may be skipped and is not hidden, a checkbox whose state feeds
 * setSkipPage. Args and message strings come from the owning wizard.
 */
package com.rentatix.claptz.common.wizard.swt;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.ExtendedWizardPage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class CommonWizardPage<T extends CommonWizard> extends
		ExtendedWizardPage<T> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Stores the id of the first selected element, which must be an EnumItem, under attrName. With
	 * a null or empty selection targetArgs is left unchanged, so an earlier value stays.
	 */
	public static void setArg(IArgs targetArgs, String attrName, Viewer viewer) {
		IStructuredSelection selection = (IStructuredSelection) viewer
				.getSelection();
		if (null != selection && !selection.isEmpty()) {
			targetArgs.put(attrName, ((EnumItem) selection.getFirstElement())
					.getId());
		}
	}

	private String _skipPageLabel = Msg.getString(
			"CommonWizardPage.AlwaysUse", new Object[0]);

	public CommonWizardPage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {
		// A second call with the same parent keeps the page already built; with another parent a
		// new container is built.
		if (null != getControl()) {
			if (getControl().getParent() == parent) {
				return;
			}
		}
		Composite pageContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, true);
		pageContainer.setLayout(layout);
		pageContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The container is registered before the hooks run, so the hooks can already reach it
		// through getControl.
		setControl(pageContainer);
		Control headControl = createControlHeader(pageContainer);
		if (null != headControl) {
			GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
			// Header and footer get a preferred width of 500 pixels, so long text wraps instead of
			// widening the page; only the body grabs vertical space.
			data.widthHint = 500;
			headControl.setLayoutData(data);
		}
		Control bodyControl = createControlBody(pageContainer);
		if (null != bodyControl) {
			bodyControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		Control footerControl = createControlFooter(pageContainer);
		if (null != footerControl) {
			GridData data = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
			data.widthHint = 500;
			footerControl.setLayoutData(data);
		}
		update();
	}

	protected Control createControlBody(Composite parent) {
		return null;
	}

	protected Control createControlFooter(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		container.setLayout(layout);
		createControlFooterContent(container);
		// The checkbox is created after the subclass content, so it sits below it in the footer.
		if (mayBeSkipped() && (!isHidden())) {
			createSkipPageButton(container, getSkipPageLabel());
		}
		return container;
	}

	protected void createControlFooterContent(Composite parent) {
	}

	protected Control createControlHeader(Composite parent) {
		return null;
	}

	protected Button createSkipPageButton(Composite parent, String labelText) {
		// The empty label fills a row of the one-column footer, leaving a blank line above the
		// checkbox.
		new Label(parent, SWT.NONE);
		Button button = new Button(parent, SWT.CHECK);
		button.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		button.setText(labelText);
		button.setData(labelText);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CommonWizardPage.this.onSkipPageSelected(e);
			}
		});
		button.setSelection(isSkipPage());
		return button;
	}

	protected IArgs getArgs() {
		return getWizard().getArgs();
	}

	public String getSkipPageLabel() {
		return _skipPageLabel;
	}

	protected String getString(String key, Object... args) {
		return getWizard().getString(key, args);
	}

	public T getWizard() {
		return (T) super.getWizard();
	}

	protected void onSkipPageSelected(SelectionEvent e) {
		setSkipPage(((Button) e.widget).getSelection());
	}

	public void setSkipPageLabel(String skipPageLabel) {
		_skipPageLabel = skipPageLabel;
	}

	protected void update() {
	}
}

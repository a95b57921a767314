/*
 * Final wizard page that shows the wizard's summary, with a warning block above it when there is
 * one. It decides completion and skipping from whether the wizard reports exceptions or warnings.
 * The text comes from the wizard only when the wizard implements ISummaryProvider; otherwise fixed
 * messages are used. Its message rows are rebuilt each time the page becomes visible, so
 * createControlBody must have run first to create messagesBody.
 */
package com.rentatix.claptz.common.wizard.swt;

import de.obvara.tools.jface.ISummaryProvider;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SummaryPage extends CommonWizardPage {
	private static final IMessageBundle Msg = com.rentatix.claptz.common.wizard.swt.PACKAGE.Messages;

	private Composite messagesBody;

	private ISummaryProvider summaryProvider;

	private String summaryPreamble;

	public SummaryPage(String name) {
		super(name);
		setTitle(Msg.getString("SummaryPage.Title"));
		setDescription(Msg.getString("SummaryPage.Description"));

	}

	/**
	 * Adds one row to messagesBody: an icon at the top left and a wrapping label that takes the
	 * remaining width of a two-column grid.
	 */
	private void addMessage(String message, Image image) {
		Composite body = new Composite(messagesBody, SWT.NONE);
		body.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		body.setLayout(new GridLayout(2, false));
		Label icon = new Label(body, SWT.NONE);
		icon.setImage(image);
		icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		Label messageLabel = new Label(body, SWT.WRAP);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		messageLabel.setText(message);
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
						
		messagesBody = new Composite(container, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		messagesBody.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		SWTTools.configureLayout(gridLayout, false);
		messagesBody.setLayout(gridLayout);
		
		return container;
	}

	@Override
	public String getErrorMessage() {
		String error = getExceptionSummary();
		if (!StringTools.isEmpty(error)) {
			return error;
		}
		return super.getErrorMessage();
	}

	protected String getExceptionSummary() {
		if (getWizard() instanceof ISummaryProvider) {
			return getWizard().getExceptionSummary();
		}
		return Msg.getString("SummaryPage.NoException"); //$NON-NLS-1$
	}

	public Image getImageException() {
		return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
	}

	public Image getImageInfo() {
		return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
	}

	public Image getImageWarning() {
		return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
	}

	/**
	 * The preamble, when set, is prepended without any separator, so a preamble of "Done." and a
	 * summary of "3 files" give "Done.3 files".
	 */
	protected String getSummary() {
		String summary;
		if (getWizard() instanceof ISummaryProvider) {
			summary = getWizard().getSummary();
		} else {
			summary = Msg.getString("SummaryPage.NoSummary");
		}
		if (summaryPreamble != null) {
			summary = summaryPreamble + summary;
		}
		return summary;
	}

	public String getSummaryPreamble() {
		return summaryPreamble;
	}

	public ISummaryProvider getSummaryProvider() {
		return summaryProvider;
	}

	protected String getWarningSummary() {
		if (getWizard() instanceof ISummaryProvider) {
			return getWizard().getWarningSummary();
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public boolean isPageComplete() {
		// Once the page has been visited the inherited rule applies; before that it counts as
		// complete only when the wizard reports no exceptions and no warnings.
		if (isVisited()) {
			return super.isPageComplete();
		}
		if (hasErrorsOrWarnings()) {
			return false;
		}
		return true;
	}

	protected boolean hasErrorsOrWarnings() {
		if (getWizard() instanceof ISummaryProvider) {
			return getWizard().hasExceptions()
					|| getWizard().hasWarnings();
		}
		return false;
	}

	@Override
	protected boolean pageCommit() {
		if (!super.pageCommit()) {
			return false;
		}
		// be sure to remove any exception that might have occurred
		getExtendedWizard().clearException();
		// After the exception is cleared, the container refreshes its message so the error shown
		// before disappears.
		getContainer().updateMessage();
		return true;
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// Old rows are disposed first so that repeated visits don't stack duplicate messages. The
		// layout call at the end is needed for the new rows to be sized and shown.
		Control[] children = messagesBody.getChildren();
		for (Control control : children) {
			control.dispose();
		}
		String warningSummary = getWarningSummary();
		if(!StringTools.isEmpty(warningSummary)) {
			addMessage(warningSummary, getImageWarning());
		}
		addMessage(getSummary(), getImageInfo());
		messagesBody.layout();
	}

	public void setSummaryPreamble(String summaryPreamble) {
		this.summaryPreamble = summaryPreamble;
	}

	public void setSummaryProvider(ISummaryProvider summaryProvider) {
		this.summaryProvider = summaryProvider;
	}
	
	@Override
	public boolean isSkipPage() {
		// A page with errors or warnings is never skipped, so the user always sees them; otherwise
		// the inherited rule decides.
		if(hasErrorsOrWarnings()) {
			return false;
		}
		return super.isSkipPage();
	}

	@Override
	public String getSkipPageLabel() {
		return Msg.getString("SummaryPage.SkipPageLabel");
	}
}

package de.obvara.stage.trusted.batch;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user before a batch validation whether a report is created, in which format, and
 * whether a PDF report is appended to the document. The result holds the run's arguments with
 * these choices.
 */
public class BatchValidationDialog extends Dialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final IArgs args;

	private IArgs result;

	private Button createReportButton;

	private Button pdfButton;

	private Button htmlButton;

	private Button appendReportButton;

	public BatchValidationDialog(Shell parentShell, IArgs args) {
		super(parentShell);
		this.args = args;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg.getString("BatchValidationDialog.Title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		createReportButton = new Button(area, SWT.CHECK);
		createReportButton.setText(Msg.getString("BatchValidationDialog.CreateReport"));
		createReportButton.setSelection(ArgTools.getBool(args, BatchValidationAction.ARG_CREATE_REPORT, false));

		Group formatGroup = new Group(area, SWT.NONE);
		formatGroup.setText(Msg.getString("BatchValidationDialog.ReportFormat"));
		formatGroup.setLayout(new GridLayout(1, false));
		formatGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Any stored value other than HTML, including none, selects PDF, so exactly one radio
		// starts selected.
		EnumReportFormat format = (EnumReportFormat) ArgTools.getEnumItem(args, EnumReportFormat.META,
				BatchValidationAction.ARG_REPORT_FORMAT);
		pdfButton = new Button(formatGroup, SWT.RADIO);
		pdfButton.setText(Msg.getString("BatchValidationDialog.FormatPDF"));
		pdfButton.setSelection(format != EnumReportFormat.HTML);
		htmlButton = new Button(formatGroup, SWT.RADIO);
		htmlButton.setText(Msg.getString("BatchValidationDialog.FormatHTML"));
		htmlButton.setSelection(format == EnumReportFormat.HTML);
		appendReportButton = new Button(formatGroup, SWT.CHECK);
		appendReportButton.setText(Msg.getString("BatchValidationDialog.AppendReport"));
		appendReportButton.setSelection(ArgTools.getBool(args, BatchValidationAction.ARG_APPEND_REPORT, false));

		// One listener for the three controls that others depend on; the append box is not watched
		// because nothing depends on it.
		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}
		};
		createReportButton.addSelectionListener(listener);
		pdfButton.addSelectionListener(listener);
		htmlButton.addSelectionListener(listener);
		// Run once here so the initial enabled states match the preset selections.
		updateEnablement();
		return area;
	}

	/**
	 * The run's arguments with the user's choices, or <code>null</code> if the dialog was
	 * canceled.
	 */
	public IArgs getResult() {
		return result;
	}

	@Override
	protected void okPressed() {
		// The choices are put into args.copy(), not into the arguments passed in; result is set
		// only here, so it stays null on cancel.
		result = args.copy();
		result.put(BatchValidationAction.ARG_CREATE_REPORT, createReportButton.getSelection());
		// HTML only if its radio is on; otherwise PDF, also when both radios are disabled because
		// no report is created.
		EnumReportFormat format = htmlButton.getSelection() ? EnumReportFormat.HTML : EnumReportFormat.PDF;
		result.put(BatchValidationAction.ARG_REPORT_FORMAT, format);
		// only a PDF report can be appended to the document
		result.put(BatchValidationAction.ARG_APPEND_REPORT, format == EnumReportFormat.PDF
				&& appendReportButton.getSelection());
		super.okPressed();
	}

	/**
	 * The format radios matter only when a report is created; appending also needs PDF. Runs on
	 * every change of those three controls.
	 */
	protected void updateEnablement() {
		boolean create = createReportButton.getSelection();
		pdfButton.setEnabled(create);
		htmlButton.setEnabled(create);
		appendReportButton.setEnabled(create && pdfButton.getSelection());
	}
}

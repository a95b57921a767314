package de.obvara.tools.jface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A page that shows the summary of its wizard (an {@link ISummaryProvider}): errors, warnings
 * and messages; used as the error page of wizards.
 */
public class SummaryPage extends ExtendedWizardPage<ExtendedWizard> {

	private Text text;

	public SummaryPage(String pageName) {
		super(pageName);
		setTitle(PACKAGE.Messages.getString("SummaryPage.Title")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		text = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(container);
	}

	/**
	 * The text shown: the errors, warnings and messages of the wizard, one block each.
	 */
	protected String getSummaryText() {
		// A wizard that is no summary provider gives an empty page.
		if (!(getWizard() instanceof ISummaryProvider)) {
			return ""; //$NON-NLS-1$
		}
		ISummaryProvider provider = (ISummaryProvider) getWizard();
		StringBuilder sb = new StringBuilder();
		// Errors first, then warnings, then messages; empty or null parts are left out.
		append(sb, provider.getExceptionSummary());
		append(sb, provider.getWarningSummary());
		append(sb, provider.getSummary());
		return sb.toString();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// Set or cleared on every show, so an error that is gone no longer shows.
		if (getWizard() instanceof ISummaryProvider) {
			ISummaryProvider provider = (ISummaryProvider) getWizard();
			setErrorMessage(provider.hasExceptions() ? PACKAGE.Messages
					.getString("SummaryPage.Error") : null); //$NON-NLS-1$
		}
		// Filled anew on every show, as the summary changes while finishing. The control may not
		// exist yet.
		if (text != null && !text.isDisposed()) {
			text.setText(getSummaryText());
		}
	}

	private void append(StringBuilder sb, String part) {
		if (part == null || part.isEmpty()) {
			return;
		}
		if (sb.length() > 0) {
			// A blank line between blocks, e.g. "E" and "W" give "E", an empty line, "W".
			sb.append(System.lineSeparator()).append(System.lineSeparator());
		}
		sb.append(part);
	}
}

/*
 * Wizard page that collects the address to fetch a certificate from and a hostname-verifier
 * choice, then writes both into the wizard's argument map on commit. Each edit of the URL field
 * re-runs the button check, and the page counts as complete only once its controls exist and the
 * field is non-empty.
 */
package com.rentatix.security.certstore.certs.http;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;
import com.rentatix.security.certstore.certs.IFileBasedCertificateImporterFactory;

import de.obvara.swt.viewer.net.HostnameVerifierViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class HTTPAddressPage extends CommonWizardPage {
	static private final IMessageBundle Msg = PACKAGE.Messages;

	static public final String PAGE_NAME = "HTTPAddress";

	private HostnameVerifierViewer vHostname;
	private Text urlText;

	public HTTPAddressPage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("HTTPAddressPage.TitlePage")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		// Two columns: label and URL field share the first row, and the verifier viewer spans both
		// below.
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, true);
		body.setLayout(gridLayout);

		Label label = new Label(body, SWT.NONE);
		label.setText(Msg.getString("HTTPAddressPage.LabelURL")); //$NON-NLS-1$

		urlText = new Text(body, SWT.BORDER);
		urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		urlText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				// Makes the wizard ask isPageComplete again, so the buttons follow the field on
				// every keystroke.
				getContainer().updateButtons();
			}
		});

		vHostname = new HostnameVerifierViewer(body, SWT.NONE);
		vHostname.getControl().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		return body;
	}

	@Override
	public boolean isPageComplete() {
		// Avoids reading urlText before createControlBody has run, while it is still null.
		if (!isControlCreated()) {
			return false;
		}
		return validateURL();
	}

	protected IFileBasedCertificateImporterFactory myImporter() {
		return (IFileBasedCertificateImporterFactory) getWizard().getFactory().getTargetFactory();
	}

	@Override
	protected boolean pageCommit() {
		// These keys are the ones HTTPCertificateImporterFactory reads, so both sides must stay in
		// step.
		getArgs().put(HTTPCertificateImporter.ARG_URL, urlText.getText());
		getArgs().put(HTTPCertificateImporter.ARG_HOSTNAMEVERIFIER, vHostname.getValue());
		return super.pageCommit();
	}

	protected boolean validateURL() {
		// Only emptiness is checked; address syntax is first tested when the importer builds the
		// URL.
		return urlText.getText().length() > 0;
	}
}

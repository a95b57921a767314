/*
 * Lets the user pick the encryption revision from four radio buttons and preselects one from the
 * document's current security handler or, for an unencrypted document, from its PDF version
 * header. createControl calls setVariables before preselecting, so the "document" argument must
 * already be in the wizard args when the page is built. Radio listeners keep the revision field
 * current while the user clicks. pageCommit copies revision and the metadata flag back into the
 * shared args for later steps.
 */
package com.rentatix.security.method.pdf.encryption.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.crypt.StandardSecurityHandler;
import de.obvara.pdf.crypt.StandardSecurityHandlerR2;
import de.obvara.pdf.crypt.StandardSecurityHandlerR3;
import de.obvara.pdf.crypt.StandardSecurityHandlerR4;
import de.obvara.pdf.crypt.StandardSecurityHandlerR6;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.st.STDocument;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class EncryptorWizardPageRevision extends CommonWizardPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button r2;

	private Button r3;

	private Button r4;

	private Button r5;

	private Button c1;

	private Button c2;

	/**
	 * Revision passed on as "revision"; starts at 4, and the fourth button stores 6 rather than 5.
	 */
	private int revision = 4;

	/**
	 * Copied from an existing standard security handler by setVariables, otherwise true; no
	 * control on this page changes it.
	 */
	private boolean metadata = true;

	/**
	 * Stays null when the document has no read security handler, that is, when it is not yet
	 * encrypted.
	 */
	private ISystemSecurityHandler handler = null;

	private STDocument stDoc = null;

	public EncryptorWizardPageRevision(String pageName) {
		super(pageName);
		setTitle(Msg.getString("EncryptorWizardPageRevision.title"));
	}

	/**
	 * SWT radio buttons that share a parent form one group, so selecting one clears the others
	 * without extra code here.
	 */
	private Button createButton(Composite parent, String n) {
		Button b = new Button(parent, SWT.RADIO);
		GridData grd = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		b.setLayoutData(grd);
		b.setText(n);
		return b;
	}

	@Override
	public void createControl(Composite parent) {
		setMessage(Msg.getString("EncryptorWizardPageRevision.revisionMessage"));

		Composite comp = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		comp.setLayout(layout);

		r2 = createButton(comp, Msg.getString("EncryptorWizardPageRevision.revision2"));
		r3 = createButton(comp, Msg.getString("EncryptorWizardPageRevision.revision3"));
		r4 = createButton(comp, Msg.getString("EncryptorWizardPageRevision.revision4"));
		r5 = createButton(comp, Msg.getString("EncryptorWizardPageRevision.revision5"));

		// Each listener only records the revision the button stands for, so revision reflects the
		// last click when pageCommit runs.
		r2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				revision = 2;
			}
		});

		r3.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				revision = 3;
			}
		});

		r4.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				revision = 4;
			}
		});

		r5.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				revision = 6;
			}
		});

		// Determine document and current security settings
		setVariables();

		// An unencrypted document gets a default from its header version, because there is no
		// handler to copy settings from.
		if (handler == null) {

			// Autoselect revision default to PDF revision level
			String version = stDoc.getVersion();
			// For example "PDF-1.4" selects the second button and revision 3, while "PDF-1.7" or
			// any string not listed falls to the third button and revision 4.
			if (version.equals("PDF-1.0") || version.equals("PDF-1.1") || version.equals("PDF-1.2")) {
				r2.setSelection(true);
				revision = 2;
			} else if (version.equals("PDF-1.3") || version.equals("PDF-1.4")) {
				r3.setSelection(true);
				revision = 3;
			} else {
				r4.setSelection(true);
				revision = 4;
			}

		} else {

			// Autoselect revision based on current security handler
			if (handler.getSecurityHandler() instanceof StandardSecurityHandlerR2) {
				r2.setSelection(true);
				revision = 2;
			}
			// These are separate ifs, not else-ifs; if the handler class matches none of them, no
			// button is selected and revision keeps what setVariables read.
			if (handler.getSecurityHandler() instanceof StandardSecurityHandlerR3) {
				r3.setSelection(true);
				revision = 3;
			}
			if (handler.getSecurityHandler() instanceof StandardSecurityHandlerR4) {
				r4.setSelection(true);
				revision = 4;
			}
			if (handler.getSecurityHandler() instanceof StandardSecurityHandlerR6) {
				r5.setSelection(true);
				// An R6 handler selects the fourth button and stores 6 here, as clicking that
				// button does.
				revision = 6;
			}
		}
		setControl(comp);
	}

	@Override
	protected boolean pageCommit() {
		// The values go into the shared args before the inherited commit, where later pages and
		// the encryptor read them by key.
		getArgs().put("revision", revision);
		getArgs().put("metadata", metadata);
		return super.pageCommit();
	}

	/**
	 * Requires a non-null IDocument under "document" whose implementation is a PDDocument; a null
	 * lookup result throws NullPointerException on getImpl.
	 */
	private void setVariables() {
		final IDocument document = (IDocument) getArgs().get("document", null);
		final PDDocument pdDoc = (PDDocument) document.getImpl();

		this.stDoc = pdDoc.cosGetDoc().stGetDoc();
		this.handler = stDoc.getReadSecurityHandler();

		// Get revision & metadata settings
		if ((handler != null) && (handler.getSecurityHandler() instanceof StandardSecurityHandler)) {
			// Only standard handlers expose a revision and a metadata flag, so other handler types
			// leave the defaults unchanged.
			StandardSecurityHandler h = (StandardSecurityHandler) this.handler.getSecurityHandler();
			revision = h.getRevision();
			metadata = h.isEncryptMetadata();
		}
	}
}

/*
 * Viewer over a card connection. It reads the card's certificates through the
 * certificate-extraction application that the card product creates, and shows one element per
 * certificate in a single-select scrolled list beside Show and Export buttons. Selecting an
 * element records it and updates the buttons. Opening an element or pressing Show displays the
 * certificate in a modal viewer; Export hands it to the certificate exporter. A read failure or an
 * empty card produces a message shown in place of the list, and functor failures are logged as
 * warnings rather than rethrown.
 */
package de.obvara.stage.security.device.smartcard.info;

import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.certificate.CertificateViewerFactory;
import com.rentatix.security.certificate.export.certificate.CertificateExporterFactory;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.swt.PublicKeyCertificateListElementComposite;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.stage.security.device.smartcard.certs.ui.CertificateImporterPage;
import de.obvara.stage.security.device.smartcard.ui.AttributeCertificateListElement;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.AbstractListComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.OpenEvent;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SmartcardCertificatesViewer extends Viewer<ICardConnection> {

	private static final ILogger Log = PACKAGE.Log;
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button bExport;
	private Button bShow;
	private AbstractListComposite listComposite;

	/**
	 * The current list selection; null disables both buttons, and show and export pass it on as it
	 * is.
	 */
	private IX509Certificate selectedCertificate = null;

	public SmartcardCertificatesViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * The list becomes the scrolled composite's content, which syncCertificateList relies on when
	 * it casts the list's parent to VerticallyScrolledComposite.
	 */
	private void createCertificateControl(ScrolledComposite parent) {
		listComposite = new SingleSelectListComposite(parent, SWT.NONE);
		listComposite.setListElementFactory(new IListElementFactory() {

			public Control createControl(Composite parent, Object element) {
				return createListElementControl(parent, element);
			}
		});
		parent.setContent(listComposite);
		listComposite.addSelectionListener(new INotificationListener() {

			@Override
			public void handleEvent(Event event) {
				onListElementSelected((SelectEvent) event);
			}
		});
		listComposite.addOpenListener(new INotificationListener() {

			@Override
			public void handleEvent(Event event) {
				onListElementOpened((OpenEvent) event);
			}
		});
	}

	/**
	 * Public-key and attribute certificates each get their own element widget; any other element
	 * type yields null.
	 */
	protected Control createListElementControl(Composite parent, Object element) {
		Control control = null;
		if (element instanceof IX509PublicKeyCertificate) {
			control = new PublicKeyCertificateListElementComposite(parent,
					SWT.NONE, (IX509PublicKeyCertificate) element);
		} else if (element instanceof IX509AttributeCertificate) {
			control = new AttributeCertificateListElement(parent, SWT.NONE,
					(IX509AttributeCertificate) element);
		}
		return control;
	}

	protected void exportCertificate() {
		try {
			// The certificate reaches the exporter factory under the "certificate" key; a
			// FunctorException is logged as a warning and not propagated to the button handler.
			Args args = Args.create();
			args.put("certificate", //$NON-NLS-1$
					selectedCertificate);
			WizardTools.processProcessorFactoryId(
					CertificateExporterFactory.ID, args);

		} catch (FunctorException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	protected void onListElementOpened(OpenEvent event) {
		// simply open
		showCertificate();
	}

	protected void onListElementSelected(SelectEvent event) {
		// the list has selected the new certificate for us
		selectedCertificate = (IX509Certificate) event.getSelectedElementData();
		updateButtons();
	}

	protected void showCertificate() {
		try {
			Args args = Args.create();
			args.put("certificate", //$NON-NLS-1$
					selectedCertificate);
			// The viewer opens modal over the shell that holds this viewer.
			args.put("parentWindow", //$NON-NLS-1$
					new SWTComponent(getControl().getShell()));
			args.put("modal", true); //$NON-NLS-1$
			FunctorTools.perform(CertificateViewerFactory.ID, args);
		} catch (FunctorException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	protected void syncCertificateList(List<ICardCertificate> list,
			String message) {
		// Setting empty data explicitly clears entries from an earlier update, so the message
		// appears instead.
		if (list.isEmpty()) {
			listComposite.setEmptyListMessage(message);
			listComposite.setListData(Collections.emptyList());
		} else {
			listComposite.setListData(list);
			listComposite.selectFirst();
			((VerticallyScrolledComposite) listComposite.getParent())
					.resizeContent();
			listComposite.setFocus();
		}
	}

	protected void updateButtons() {
		// Also called once at the end of createControl, before any selection, so both buttons
		// start disabled.
		boolean enabled = selectedCertificate != null;
		bShow.setEnabled(enabled);
		bExport.setEnabled(enabled);
	}

	protected Control createControl(Composite parent, int style) {
		Composite cWrapper = new Composite(parent, SWT.BORDER);
		// Two columns: the scrolled list on the left grows with the wrapper, and the button column
		// on the right keeps its preferred width, aligned to the top.
		cWrapper.setLayout(new GridLayout(2, false));

		// Scrolled Composite
		ScrolledComposite sComposite = new VerticallyScrolledComposite(
				cWrapper, SWT.BORDER);
		GridData sLayout = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Gives the list a preferred height of 200 pixels regardless of how many certificates it
		// holds.
		sLayout.heightHint = 200;
		sComposite.setLayoutData(sLayout);

		// Viewer Setup
		createCertificateControl(sComposite);

		// Buttons
		Composite buttons = new Composite(cWrapper, SWT.NONE);
		buttons.setLayout(new GridLayout(1, false));
		GridData cLayout = new GridData(SWT.NONE, SWT.TOP, false, false);
		buttons.setLayoutData(cLayout);

		bShow = new Button(buttons, SWT.PUSH);
		bShow.setText(Msg.getString("SmartcardCertificatesPropertiesPage.ButtonShow")); //$NON-NLS-1$
		bShow.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				showCertificate();
			}

		});
		bShow.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		bExport = new Button(buttons, SWT.PUSH);
		bExport.setText(Msg.getString("SmartcardCertificatesPropertiesPage.ButtonExport")); //$NON-NLS-1$
		bExport.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				exportCertificate();
			}

		});
		bExport.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		// Both buttons must already exist here, because updateButtons dereferences them.
		updateButtons();
		return cWrapper;
	}

	protected void basicUpdateView() {
		IExtractCertificateApplication certificateApplication = null;
		ICardConnection connection = getValue();
		if (connection == null) {
			// Without a connection nothing is read, and the list keeps whatever it showed before.
			return;
		}
		List<ICardCertificate> certificates = null;
		String error = null;
		try {
			// The card product for this connection creates the extraction application; a
			// CardApplicationException while creating it or reading from it yields an empty list,
			// with the exception's localized message as the text to show.
			certificateApplication = CardProductTools.getCardProduct(
					getValue()).createCardApplication(getValue(),
					IExtractCertificateApplication.class);
			certificates = certificateApplication.getCertificates();
		} catch (CardApplicationException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			certificates = Collections.emptyList();
			error = e.getLocalizedMessage();
		}

		// A read error keeps its own text. A successful empty read uses the importer page's
		// no-certificates message. A non-empty read passes an empty string, which is unused
		// because syncCertificateList shows the message only for an empty list.
		if (error == null) {
			if (certificates.isEmpty()) {
				error = CertificateImporterPage.MSG_NO_CERTIFICATES;
			} else {
				error = ""; //$NON-NLS-1$
			}
		}
		syncCertificateList(certificates, error);
	}

}

/*
 * A wizard page that shows the certificates of the active smartcard application in a scrollable
 * list and lets the user pick one or several. createControl builds the terminal controls and a
 * list whose kind, multi or single select, is chosen by the multiSelect flag at that moment.
 * updateDisplayedState takes a card state and refills the terminal combo and the list through
 * syncCertificateList. Each list selection makes the container refresh its buttons, which re-reads
 * isPageComplete; the page is complete once anything is selected. On commit the selection is
 * stored in the shared args under the certificate identifier key.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.swt.PublicKeyCertificateListElementComposite;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.model.ICardCertificate;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.stage.security.device.smartcard.ui.AbstractCardSystemPage;
import de.obvara.stage.security.device.smartcard.ui.AttributeCertificateListElement;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.AbstractListComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.MultiSelectListComposite;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CertificateImporterPage extends
		AbstractCardSystemPage<IExtractCertificateApplication> {

	/**
	 * Image path handed to createImageDescriptor in the constructor.
	 */
	private static final String IMAGE_NAME = "icons/smartcards";

	/**
	 * Shown in the empty list when a card application is active but has no certificates.
	 */
	public static final String MSG_NO_CERTIFICATES = PACKAGE.Messages.getString(
			"CertificateImporterPage.NoCertificatesAvailable", //$NON-NLS-1$
			new Object[] {});

	/**
	 * Created by createCertificateControl and null until createControl has run;
	 * getSelectedCertificates and isPageComplete check for that. Its concrete class follows
	 * multiSelect at creation time, and it is cast by the same flag later.
	 */
	private AbstractListComposite listComposite;

	/**
	 * Read when the list is created and again on every read of the selection, so it has to be set
	 * before createControl and left alone afterwards.
	 */
	private boolean multiSelect = true;

	/**
	 * Forwards list selection events to onListElementSelected; the cast expects the list to fire
	 * only SelectEvent instances.
	 */
	private final INotificationListener listenListSelection = new INotificationListener() {
		public void handleEvent(Event event) {
			onListElementSelected((SelectEvent) event);
		}
	};

	public CertificateImporterPage() {
		super("CertificateImporterPage", IExtractCertificateApplication.class); //$NON-NLS-1$
		setMayBeSkipped(false);
		setTitle(PACKAGE.Messages.getString("CertificateImporterPage.Title", //$NON-NLS-1$
				new Object[] {}));
		setImageDescriptor(createImageDescriptor(IMAGE_NAME));
	}

	/**
	 * Builds the list matching multiSelect inside the scrolled parent, renders each element
	 * through the overridable createListElementControl, and registers the selection listener.
	 */
	private void createCertificateControl(ScrolledComposite certParent) {

		if (isMultiSelect()) {
			listComposite = new MultiSelectListComposite(certParent, SWT.NONE);
		} else {
			listComposite = new SingleSelectListComposite(certParent, SWT.NONE);
		}
		listComposite
				.setListElementFactory(new IListElementFactory() {
					@Override
					public Control createControl(Composite parent, Object element) {
						return createListElementControl(parent, element);
					}
				});
		// The list must be the scrolled composite's content, because syncCertificateList casts the
		// list's parent to VerticallyScrolledComposite to resize it.
		certParent.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
	}

	@Override
	public void createControl(Composite parent) {
		// Returns early when the page was already built on the same parent, so a repeated call
		// makes no second set of controls; a different parent gets a new set.
		if ((getControl() != null) && (getControl().getParent() == parent)) {
			return;
		}

		// Two columns of equal width; the certificate area below spans both of them.
		Composite composite = createGridLayoutComposite(parent, 2, true);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(composite);

		createTerminalControl(composite);

		ScrolledComposite certParent = new VerticallyScrolledComposite(
				composite, SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// Preferred size of 500 by 200 pixels; fill and grab still let it grow with the page.
		layoutData.widthHint = 500;
		layoutData.heightHint = 200;
		certParent.setLayoutData(layoutData);

		createCertificateControl(certParent);

	}

	/**
	 * Create the UI for a single list element in the certificate list.
	 * 
	 * @param parent
	 *            The list composite where the certificate wants to be placed
	 * @param listElement
	 *            An object representing the certificate to be shown. Normally a
	 *            IX509Certificate will be passed.
	 * @return Control for the UI
	 */

	protected Control createListElementControl(Composite parent,
			Object listElement) {
		// Public key and attribute certificates each get their own element control; any other
		// object yields null.
		if (listElement instanceof IX509PublicKeyCertificate) {
			return new PublicKeyCertificateListElementComposite(parent,
					SWT.NONE, (IX509PublicKeyCertificate) listElement);
		}
		if (listElement instanceof IX509AttributeCertificate) {
			return new AttributeCertificateListElement(parent, SWT.NONE,
					(IX509AttributeCertificate) listElement);
		}
		return null;
	}

	/**
	 * @return List containing the selected elements. In case of a single select
	 *         list it will contain 0 or 1 elements.
	 */
	public List<?> getSelectedCertificates() {
		// Before createControl there is no list, so the selection is empty.
		if (listComposite == null) {
			return Collections.emptyList();
		} else {
			if (isMultiSelect()) {
				return ((MultiSelectListComposite) listComposite).getSelection();
			} else {
				// The single selection is wrapped into a list so callers get the same type in both
				// modes.
				return ListTools.with(((SingleSelectListComposite) listComposite)
						.getSelection());
			}
		}
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	@Override
	public boolean isPageComplete() {
		// A page without its list is never complete; otherwise one selected certificate is enough.
		if (listComposite == null) {
			return false;
		} else {
			return !getSelectedCertificates().isEmpty();
		}
	}

	protected void onListElementSelected(SelectEvent event) {
		// The container re-reads isPageComplete while updating its buttons, so Next and Finish
		// follow the selection.
		getContainer().updateButtons();
	}

	@Override
	protected boolean pageCommit() {
		// The selection, always a list, goes into the args before the superclass commit, so later
		// steps can read it under ARG_CERTIFICATE_IDENTIFIER.
		getArgs().put(
				ISmartcardCertificateProcessor.ARG_CERTIFICATE_IDENTIFIER,
				getSelectedCertificates());
		return super.pageCommit();
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	/**
	 * Synchronize the UI with the list of certificates.
	 * 
	 * @param listData
	 *            The certificates to be shown.
	 * @param emptyListMessage
	 *            A message that will be displayed when the list is empty
	 */

	protected void syncCertificateList(List<ICardCertificate> listData,
			String emptyListMessage) {
		// Needs listComposite, so it may only run after createControl. An empty list shows the
		// given message in place of entries.
		if (listData.isEmpty()) {
			listComposite.setEmptyListMessage(emptyListMessage);
			listComposite.setListData(Collections.emptyList());
		} else {
			listComposite.setListData(listData);
			// With data, the first certificate is preselected so a selection exists as soon as
			// certificates appear; then the scrolled parent resizes to the new content and the
			// list takes focus.
			listComposite.selectFirst();
			((VerticallyScrolledComposite) listComposite.getParent())
					.resizeContent();
			listComposite.setFocus();
		}
	}

	/**
	 * Update the state of UI controls.
	 */
	@Override
	protected void updateDisplayedState(ActiveCardApplicationMonitor.State newState) {
		// No card application: empty list plus the monitor's state message. Application without
		// certificates: MSG_NO_CERTIFICATES. Application with, say, three certificates: the empty
		// message, which syncCertificateList never shows because it uses the message only for an
		// empty list.
		syncCardTerminalCombo(newState.getCardTerminals(),
				newState.getActiveCardTerminal());
		// The cast relies on the page being built for IExtractCertificateApplication, the class
		// passed to the superclass constructor.
		IExtractCertificateApplication cardApplication = (IExtractCertificateApplication) newState
				.getActiveCardApplication();
		List<ICardCertificate> certificates = null;
		String message = null;
		if (cardApplication == null) {
			certificates = Collections.emptyList();
			message = newState.getActiveCardStateMessage();
		} else {
			certificates = cardApplication.getCertificates();
			if (certificates.isEmpty()) {
				message = MSG_NO_CERTIFICATES;
			} else {
				message = ""; //$NON-NLS-1$
			}
		}
		syncCertificateList(certificates, message);
	}

}

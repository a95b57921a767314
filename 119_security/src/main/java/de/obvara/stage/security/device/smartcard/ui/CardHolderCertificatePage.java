package de.obvara.stage.security.device.smartcard.ui;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.swt.PublicKeyCertificateListElementComposite;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor.State;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Abstract implementation of a page for showing certificates of a smartcard.
 * 
 * @param <A>
 *            The {@link ICardApplication} type that is supported by this page.
 */
abstract public class CardHolderCertificatePage<A extends ICardApplication>
		extends AbstractCardSystemPage<A> {

	/**
	 * Page that lists the card holder certificates of the active card application. Opening an
	 * entry moves to the next page.
	 */
	private static final String IMAGE_NAME = "icons/smartcards"; //$NON-NLS-1$

	public static final String ARG_CERTIFICATESUBJECTNAME = "certificateSubjectName"; //$NON-NLS-1$

	private SingleSelectListComposite listComposite;

	private boolean showFooter;
	private final INotificationListener listenListSelection = new INotificationListener() {
		public void handleEvent(Event event) {
			onListElementSelected((SelectEvent) event);
		}
	};

	public CardHolderCertificatePage(String name, Class<A> cardApplicationClass) {
		super(name, cardApplicationClass);
		setImageDescriptor(createImageDescriptor(IMAGE_NAME));
	}

	private void createCertificateControl(ScrolledComposite parent) {
		listComposite = new SingleSelectListComposite(parent, SWT.NONE);
		listComposite
				.setListElementFactory(new IListElementFactory() {
					public Control createControl(Composite parent1,
							Object listElement) {
						return new PublicKeyCertificateListElementComposite(
								parent1, SWT.NONE,
								(ICardHolderCertificate) listElement);
					}
				});
		parent.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
		// Opening an element, for example by double-click, acts like pressing Next.
		listComposite.addOpenListener(new INotificationListener() {
			public void handleEvent(Event ev) {
				doNextPressed();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt
	 * .widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Prevents building the controls twice for the same parent.
		if (getControl() != null && getControl().getParent() == parent) {
			return;
		}
		// Two columns: the reader label and combo share the first row. The list and the footer
		// span both columns.
		Composite composite = createGridLayoutComposite(parent, 2, true);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(composite);
		/*
		 * contains card terminal selection combo.
		 */
		createTerminalControl(composite);

		/*
		 * for putting the card certificate list into a scroller.
		 */
		ScrolledComposite listScroller = new VerticallyScrolledComposite(
				composite, SWT.BORDER);
		GridData gdl = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// Size hints: 500 by 200 pixels for the initial list area.
		gdl.widthHint = 500;
		gdl.heightHint = 200;
		listScroller.setLayoutData(gdl);
		/*
		 * contains the certificate list.
		 */
		createCertificateControl(listScroller);
		// The footer is only built when enabled by setShowFooter before createControl runs. A null
		// footer is allowed.
		if (showFooter) {
			Control footer = createControlFooter(composite);
			if (footer != null) {
				GridData footerLayout = new GridData(SWT.FILL, SWT.BOTTOM,
						true, false);
				footerLayout.horizontalSpan = 2;
				footerLayout.widthHint = 500;
				footer.setLayoutData(footerLayout);
			}
		}
	}

	/**
	 * The message to show for a card application that has no supported
	 * credentials.
	 * 
	 * @return The message text.
	 */
	abstract protected String getNoCredentialsMessage();

	/**
	 * The currently selected {@link ICardHolderCertificate}.
	 * <p>
	 * May return null if no certificate is selected (e.g. no card inserted).
	 * 
	 * @return The current selection or null.
	 */

	public ICardHolderCertificate getSelectedCertificate() {
		if (listComposite != null) {
			return (ICardHolderCertificate) listComposite.getSelection();
		}
		return null;
	}

	protected boolean isShowFooter() {
		return showFooter;
	}

	/**
	 * Handle selection changes in the list.
	 * 
	 * @param event
	 */
	protected void onListElementSelected(SelectEvent event) {
		getContainer().updateButtons();
	}

	@Override
	protected boolean pageCommit() {
		if (super.pageCommit()) {
			// Stores the subject label of the selected certificate. A selection is assumed to
			// exist when commit is allowed.
			getArgs().put(ARG_CERTIFICATESUBJECTNAME,
					CertificateTools.getSubjectLabel(getSelectedCertificate()));
			return true;
		}
		return false;
	}

	protected void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

	/**
	 * Sort the list of {@link ICardHolderCertificate} instances for display.
	 * 
	 * @param certificates
	 *            The list of certificates.
	 */
	protected void sortCertificates(List<ICardHolderCertificate> certificates) {
		// to be overwritten by subclasses
	}

	/**
	 * Place the given certificate list in the certificate list display and
	 * handle the case of an empty list.
	 * 
	 * @param certificates
	 *            List of certificates
	 * @param emptyListMessage
	 *            Message to show if list is empty
	 */
	protected void syncCertificateList(
			List<ICardHolderCertificate> certificates, String emptyListMessage) {
		// An empty list shows the message instead of entries. A non-empty list selects its first
		// entry, resizes the scroller and takes focus, so Next can go on at once.
		if (certificates.isEmpty()) {
			listComposite.setEmptyListMessage(emptyListMessage);
			listComposite.setListData(Collections
					.<ICardHolderCertificate> emptyList());
		} else {
			listComposite.setListData(certificates);
			listComposite.selectFirst();
			((VerticallyScrolledComposite) listComposite.getParent())
					.resizeContent();
			listComposite.setFocus();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see de.obvara.stage.security.device.smartcard.ui.AbstractCardSystemPage#updateDisplayedState(de.
	 * obvara.security.smartcard.model.app.ActiveCardApplicationMonitor.State)
	 */
	@Override
	protected void updateDisplayedState(State newValue) {
		syncCardTerminalCombo(newValue.getCardTerminals(),
				newValue.getActiveCardTerminal());
		// The active application is cast to ICardHolderApplication, so A must produce applications
		// of that type.
		ICardHolderApplication application = (ICardHolderApplication) newValue
				.getActiveCardApplication();
		String noCertificatesMessage;
		List<ICardHolderCertificate> certificates;
		if (application == null) {
			certificates = Collections.emptyList();
			// With no card application, the monitor's card state message explains why the list is
			// empty, for example when no card is present.
			noCertificatesMessage = newValue.getActiveCardStateMessage();
		} else {
			// The list is copied so that sorting does not change the application's collection.
			certificates = new ArrayList<ICardHolderCertificate>(application
					.getSupportedCardHolderCertificates());
			sortCertificates(certificates);
			if (certificates.isEmpty()) {
				noCertificatesMessage = getNoCredentialsMessage();
			} else {
				noCertificatesMessage = ""; //$NON-NLS-1$
			}
		}
		syncCertificateList(certificates, noCertificatesMessage);
	}

}

/*
 * Base wizard page that lists the PIN infos of the active card application so the user can pick
 * one for the credential wizard. Each card state update from the superclass refreshes the terminal
 * combo, then rebuilds the list from collectPinInfos or empties it and shows a message. On commit
 * the selection is stored in the wizard, and it is selected again when the list is rebuilt. A PIN
 * already held by the wizard makes the page complete. Opening a list element acts like pressing
 * Next.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinView;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.stage.security.device.smartcard.credential.ui.CredentialListElementComposite;
import de.obvara.stage.security.device.smartcard.ui.AbstractCardSystemPage;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractCredentialSelectionPage<A extends ICardApplication>
		extends AbstractCardSystemPage<A> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@SuppressWarnings("unused")
	private static final ILogger Log = PACKAGE.Log;

	private SingleSelectListComposite listComposite;

	/**
	 * Kept in a field so the same listener instance is registered on the list, and each selection
	 * updates the wizard buttons.
	 */
	private final INotificationListener listenListSelection = new INotificationListener() {

		public void handleEvent(Event event) {
			onListElementSelected((SelectEvent) event);
		}
	};

	public AbstractCredentialSelectionPage(String name,
			Class<A> applicationClass) {
		super(name, applicationClass);
	}

	/**
	 * Subclasses return the PIN infos the application offers; an empty collection leads to the
	 * getNoCredentialsMessage text.
	 */
	abstract protected Collection<IPinInfo> collectPinInfos(A application);

	public void createControl(Composite parent) {
		// A second call for the same parent keeps the existing controls instead of building them
		// again.
		if (getControl() != null && getControl().getParent() == parent) {
			return;
		}
		// Two equal-width columns: the terminal control sits in the first row, and the scrolled
		// list spans both columns below it.
		Composite composite = createGridLayoutComposite(parent, 2, true);
		composite
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(composite);

		createTerminalControl(composite);

		ScrolledComposite scrolledComposite = new VerticallyScrolledComposite(
				composite, SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// A fixed 500 by 200 preferred size keeps the list area from growing with the number of
		// entries, so the scrolled composite scrolls instead.
		layoutData.widthHint = 500;
		layoutData.heightHint = 200;
		scrolledComposite.setLayoutData(layoutData);

		createCredentialControl(scrolledComposite);
	}

	private void createCredentialControl(ScrolledComposite parent) {
		listComposite = new SingleSelectListComposite(parent, SWT.NONE);
		listComposite
				.setListElementFactory(new IListElementFactory() {

					public Control createControl(Composite parent,
							Object object) {
						// List data always comes from syncCertificateList, so each object is an
						// IPinInfo; it is wrapped in a PinView for display.
						IPinInfo pinInfo = (IPinInfo) object;
						PinView view = new PinView(pinInfo, null, null);
						return new CredentialListElementComposite(parent,
								SWT.NONE, view);
					}

				});
		// syncCertificateList casts the list's parent to VerticallyScrolledComposite, which holds
		// because the list is placed here.
		parent.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
		listComposite.addOpenListener(new INotificationListener() {

			public void handleEvent(Event event) {
				// Opening an element, for example by double-clicking it, moves on as if Next were
				// pressed.
				doNextPressed();
			}
		});
	}

	@Override
	public String getErrorMessage() {
		if (getExtendedWizard().getException() != null) {
			return getExtendedWizard().getException().getLocalizedMessage();
		} else {
			return super.getErrorMessage();
		}
	}

	abstract protected String getNoCredentialsMessage();

	protected IPinEntryApplication getPinEntryApplication(
			ICardConnection connection) throws CardApplicationException {
		// Asks the terminal product that owns the connection for a PIN entry application; a
		// CardApplicationException goes to the caller.
		return CardTerminalTools.getCardTerminalProduct(
				connection).createCardApplication(connection,
				IPinEntryApplication.class);
	}

	protected IPinInfo getSelectedPinInfo() {
		return (IPinInfo) listComposite.getSelection();
	}

	@Override
	public AbstractCredentialWizard getWizard() {
		return (AbstractCredentialWizard) super.getWizard();
	}

	@Override
	public boolean isPageComplete() {
		// A PIN already in the wizard's args makes the page complete whatever the list shows.
		if (getWizard().getPinInfo() != null) {
			return true;
		}
		if (listComposite == null) {
			// this page has not yet been created
			return true;
		}
		return getSelectedPinInfo() != null;
	}

	public boolean isSecurePinEntryEnforced() {
		return SmartcardEnvironment.get().isEnforceSPE();
	}

	protected void onListElementSelected(SelectEvent event) {
		getContainer().updateButtons();
	}

	@Override
	protected boolean pageCommit() {
		IPinInfo selectedPinInfo = getSelectedPinInfo();
		// The selection goes into the wizard before the superclass commit, so later pages read it
		// through getPinInfo; a null selection is written too.
		getWizard().setPinInfo(selectedPinInfo);
		return super.pageCommit();
	}

	protected void syncCertificateList(Collection<IPinInfo> pinInfos,
			String emptyListMessage) {
		if (pinInfos.isEmpty()) {
			// An empty collection clears the list and shows the message given to this method.
			listComposite.setEmptyListMessage(emptyListMessage);
			listComposite.setListData(Collections.emptyList());
		} else {
			listComposite.setListData(new ArrayList(pinInfos));
			IPinInfo lastPin = getWizard().getPinInfo();
			// If the PIN stored in the wizard is still listed (contains uses equals), it is
			// selected again; otherwise the first entry is selected.
			if (pinInfos.contains(lastPin)) {
				listComposite.selectObject(lastPin);
			} else {
				listComposite.selectFirst();
			}
			((VerticallyScrolledComposite) listComposite
					.getParent()).resizeContent();
			listComposite.setFocus();
		}
	}

	@Override
	protected void updateDisplayedState(ActiveCardApplicationMonitor.State state) {
		syncCardTerminalCombo(state.getCardTerminals(),
				state.getActiveCardTerminal());
		A cardApplication = (A) state.getActiveCardApplication();
		// With no active application the list is emptied and shows the card state message.
		if (cardApplication == null) {
			syncCertificateList(Collections.emptyList(),
					state.getActiveCardStateMessage());
		} else {
			// For an invalid application the method returns early and the list stays unchanged.
			if (!cardApplication.isValid()) {
				return;
			}
			Collection<IPinInfo> pins = collectPinInfos(cardApplication);
			// The empty string is only a placeholder, because the message is shown only when pins
			// is empty.
			String noCredentialsMessage = "";
			if (pins.isEmpty()) {
				noCredentialsMessage = getNoCredentialsMessage();
			}
			syncCertificateList(pins, noCredentialsMessage);
			try {
				// The connection is closed once the PIN infos have been read; any CardException is
				// discarded and the list stays as shown.
				cardApplication.getCardConnection().close(0);
			} catch(CardException ce) {}
		}
	}
}

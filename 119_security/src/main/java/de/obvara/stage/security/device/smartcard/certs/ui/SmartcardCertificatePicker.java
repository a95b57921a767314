/*
 * A resizable dialog that lets the user choose a card reader and then one card holder certificate
 * from the card in it. create starts an ActiveCardApplicationMonitor for the configured card
 * application class, shows its current state, and on each attribute change hands a view update to
 * Toolkit.invokeUpdate, which applies it only while the shell is alive; close disposes the
 * monitor. Choosing a reader in the combo makes it the monitor's active terminal. OK, or an open
 * event from the list, copies the selected certificate into a field that callers read through
 * getCertificate.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.swt.PublicKeyCertificateListElementComposite;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor.State;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog for selecting a certificate from a smartcard.
 */
public class SmartcardCertificatePicker extends Dialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Only create reads this, so it must be set before the dialog is created. updateView casts the
	 * active application to ICardHolderApplication, so the class must produce such applications.
	 */
	private Class<? extends ICardApplication> cardApplicationClass = IExtractCertificateApplication.class;

	/**
	 * Created in create and disposed in close; null before create, which onCardTerminalSelected
	 * checks.
	 */
	private ActiveCardApplicationMonitor cardApplicationMonitor;

	/**
	 * Items are terminal names, and each name also keys its terminal object through setData, so a
	 * chosen item can be turned back into a terminal.
	 */
	private Combo cardTerminalCombo;

	/**
	 * Set by updateModel on OK or by setCertificate; a value set beforehand is not preselected in
	 * the list.
	 */
	private IX509PublicKeyCertificate certificate;

	private SingleSelectListComposite listComposite;

	/**
	 * Passes list selections to onListElementSelected, which is empty here but can be overridden.
	 */
	private INotificationListener listenListSelection = new INotificationListener() {
		public void handleEvent(Event event) {
			onListElementSelected((SelectEvent) event);
		}
	};

	/**
	 * The listener for combo change operations.
	 */
	private final SelectionListener listenTerminalSelection = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			onCardTerminalSelected(e);
		}
	};

	public SmartcardCertificatePicker(IShellProvider parentShell) {
		super(parentShell);
	}

	public SmartcardCertificatePicker(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public boolean close() {
		// The monitor exists only if create ran; disposing it here pairs with the start in create.
		if (cardApplicationMonitor != null) {
			cardApplicationMonitor.dispose();
		}
		return super.close();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg.getString(
				"SmartcardCertificatePicker.title", new Object[] {})); //$NON-NLS-1$
		newShell.setMinimumSize(400, 200);
		SWTTools.configureShell(newShell);
	}

	@Override
	public void create() {
		// super.create builds the shell and dialog area first, so the combo and list exist before
		// the first updateView below.
		super.create();
		ICardSystem cardSystem = CardSystem.get();
		cardApplicationMonitor = new ActiveCardApplicationMonitor(cardSystem,
				getCardApplicationClass());
		INotificationListener listenUpdateStateView = new INotificationListener() {
			@Override
			public void handleEvent(final Event event) {
				Toolkit.get().invokeUpdate(new Runnable() {
					@Override
					public void run() {
						// The monitor may report after the dialog closed; such updates are dropped
						// instead of touching disposed widgets.
						if (getShell() != null && !getShell().isDisposed()) {
							State newValue = (State) ((AttributeChangedEvent) event)
									.getNewValue();
							updateView(newValue);
						}
					}
				});
			}
		};
		cardApplicationMonitor.addNotificationListener(
				AttributeChangedEvent.ID, listenUpdateStateView);
		// The listener is registered before start so no change is lost, and the current state is
		// shown right away because the listener only reports changes.
		cardApplicationMonitor.start();
		updateView(cardApplicationMonitor.getState());
	}

	/**
	 * Each element is drawn as a public key certificate composite; the cast requires every list
	 * entry to be a card holder certificate, which updateView supplies.
	 */
	protected void createCertificateControl(ScrolledComposite certParent) {
		listComposite = new SingleSelectListComposite(certParent, SWT.NONE);
		listComposite
				.setListElementFactory(new IListElementFactory() {
					@Override
					public Control createControl(Composite parent,
							Object listElement) {
						return new PublicKeyCertificateListElementComposite(
								parent, SWT.NONE,
								(ICardHolderCertificate) listElement);
					}
				});
		certParent.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
		// An open event on an element acts like pressing OK.
		listComposite.addOpenListener(new INotificationListener() {
			@Override
			public void handleEvent(Event event) {
				okPressed();
			}
		});
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: reader label and combo form the first row, and the scrolled list spans both
		// columns below.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createTerminalControl(composite);

		ScrolledComposite certParent = new VerticallyScrolledComposite(
				composite, SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		layoutData.widthHint = 500;
		layoutData.heightHint = 200;
		certParent.setLayoutData(layoutData);

		createCertificateControl(certParent);

		return composite;
	}

	protected void createTerminalControl(Composite parent) {
		Label lblCardReader = new Label(parent, SWT.NONE);
		lblCardReader.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		lblCardReader.setText(Msg.getString(
				"SmartcardCertificatePicker.cardReader.label", new Object[] {})); //$NON-NLS-1$

		// Read-only, so only listed terminal names can be chosen.
		cardTerminalCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
		cardTerminalCombo.setLayoutData(layoutData);
		cardTerminalCombo.addSelectionListener(listenTerminalSelection);
	}

	public Class<? extends ICardApplication> getCardApplicationClass() {
		return cardApplicationClass;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		// The selection is copied before the superclass closes the dialog, after which the list
		// widget is gone.
		updateModel();
		super.okPressed();
	}

	/**
	 * Callback for combo selection changes.
	 * 
	 * @param e
	 *            Event
	 */

	protected void onCardTerminalSelected(SelectionEvent e) {
		// Looks up the terminal that syncCardTerminalCombo stored under the item's name. Since
		// setData keys by name, two readers with the same name map to the one stored last.
		Combo combo = (Combo) e.widget;
		int selectionIndex = combo.getSelectionIndex();
		String cardName = combo
				.getItem(selectionIndex);
		ICardTerminal terminal = (ICardTerminal) combo.getData(cardName);
		// Before create there is no monitor, and the choice has no effect.
		if (cardApplicationMonitor != null) {
			cardApplicationMonitor.setActiveCardTerminal(terminal);
		}
	}

	/**
	 * Empty hook; a selection alone changes nothing until OK.
	 */
	protected void onListElementSelected(SelectEvent event) {

	}

	public void setCardApplicationClass(
			Class<? extends ICardApplication> cardApplicationClass) {
		this.cardApplicationClass = cardApplicationClass;
	}

	public void setCertificate(IX509PublicKeyCertificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * Synchronize the contents of the card terminal combo with the new values
	 * given.
	 * 
	 * @param terminals
	 *            The available card terminals
	 * @param activeCardTerminal
	 *            The active card terminal
	 */
	protected void syncCardTerminalCombo(List<ICardTerminal> terminals,
			ICardTerminal activeCardTerminal) {
		// Sorts the given list in place by name so list index i equals combo position i; readers
		// named B and A become items A, B.
		Collections.sort(terminals, new Comparator<ICardTerminal>() {
			@Override
			public int compare(ICardTerminal o1, ICardTerminal o2) {
				return (o1.getName().compareTo(o2.getName()));
			}
		});
		// The combo is rebuilt from scratch on each state.
		cardTerminalCombo.removeAll();
		for (int i = 0; i < terminals.size(); i++) {
			ICardTerminal terminal = terminals.get(i);
			cardTerminalCombo.add(terminal.getName());
			cardTerminalCombo.setData(terminal.getName(),
					terminal);
			// The active terminal is matched by identity, so it must be the same object as in the
			// list; with no match the combo shows no selection.
			if (terminal == activeCardTerminal) {
				cardTerminalCombo.select(i);
			}
		}
	}

	/**
	 * Synchronize the UI with the list of certificates.
	 * 
	 * @param listData
	 *            The certificates to be shown.
	 * @param emptyListMessage
	 *            A message that will be displayed when the list is empty
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void syncCertificateList(
			Collection<ICardHolderCertificate> listData,
			String emptyListMessage) {
		// An empty collection shows the given message in place of entries.
		if (listData.isEmpty()) {
			listComposite.setEmptyListMessage(emptyListMessage);
			listComposite.setListData(Collections.emptyList());
		} else {
			// The certificates arrive as a Collection, so a new ArrayList of them is handed to the
			// list.
			listComposite.setListData(new ArrayList(listData));
			listComposite.selectFirst();
			((VerticallyScrolledComposite) listComposite.getParent())
					.resizeContent();
			listComposite.setFocus();
		}
	}

	protected void updateModel() {
		if (listComposite != null) {
			// The cast requires the selected element to be a card holder certificate, as every
			// list entry is.
			certificate = (ICardHolderCertificate) listComposite.getSelection();
		}
	}

	/**
	 * Update the state of the application and UI controls.
	 * 
	 * @param newState
	 *            The new state to consider
	 */
	protected void updateView(State newState) {
		// Without an active application the list is emptied; either way the monitor's state
		// message is passed, and it shows only when the list is empty.
		syncCardTerminalCombo(newState.getCardTerminals(),
				newState.getActiveCardTerminal());
		ICardHolderApplication cardApplication = (ICardHolderApplication) newState
				.getActiveCardApplication();
		Collection<ICardHolderCertificate> certificates = null;
		if (cardApplication == null) {
			certificates = Collections.emptyList();
		} else {
			certificates = cardApplication.getSupportedCardHolderCertificates();
		}
		syncCertificateList(certificates, newState.getActiveCardStateMessage());
	}

}

/*
 * Shows the PINs of the card in the chosen card terminal and lets the user run change, reset or
 * initialize wizards on the selected PIN. create() starts an ActiveCardApplicationMonitor for
 * IPinStateApplication. Each state change is moved onto the UI thread and passed to updateView,
 * which rebuilds the terminal combo, the card and product fields and the PinView list. Selecting a
 * list entry stores it in pinView through updateModel, and that field decides which buttons are
 * enabled. After any wizard finishes, updateViewRefresh connects to the card again and rebuilds
 * the list so it shows the new PIN states.
 */
package de.obvara.stage.security.device.smartcard.credential.ui;

import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinView;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.IMessageBundleSupport;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A Dialog for pin management on a card
 * 
 * 
 */
public class SmartcardCredentialManagementDialog extends Dialog {

	/** i18n */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Used only to log wizard failures at WARN level.
	 */
	static private ILogger Log = PACKAGE.Log;

	/**
	 * Set from the active card application or by setCard. While it is null, updateViewRefresh does
	 * nothing and the wizards receive a null card argument.
	 */
	private ICard card;

	/**
	 * Passed to the wizards as the message bundle when it implements IMessageBundleSupport.
	 * updateViewRefresh also uses it to create a fresh IPinStateApplication.
	 */
	private ICardProduct cardProduct;

	/**
	 * The selected entry. While it is null, all three buttons are disabled and the on* handlers
	 * return at once.
	 */
	private PinView pinView;

	private Button cChange;

	private Button cReset;

	private Button cInit;

	private SingleSelectListComposite listComposite;

	private Combo cardTerminalCombo;

	private ActiveCardApplicationMonitor cardApplicationMonitor;

	/**
	 * Text shown in place of an empty list. It comes from the monitor state, and is replaced by
	 * the emptyList text when a card yields no usable PINs.
	 */
	private String message = null;

	/**
	 * Always replaced with a new list, never changed in place. It starts empty, so
	 * updateViewPinInfos can call isEmpty before any card is read.
	 */
	private List<PinView> pinViews = new ArrayList<PinView>();

	/**
	 * Forwards list selection events to onListElementSelected. The cast assumes the list only
	 * sends SelectEvent instances.
	 */
	private final INotificationListener listenListSelection = new INotificationListener() {

		@Override
		public void handleEvent(Event event) {
			onListElementSelected((SelectEvent) event);
		}
	};

	/**
	 * Registered on the terminal combo in createDialogArea.
	 */
	private final SelectionListener listenTerminalSelection = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			onCardTerminalSelected(e);
		}
	};

	public SmartcardCredentialManagementDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	public SmartcardCredentialManagementDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * The monitor is disposed before the shell closes. It may still be null if create() never ran.
	 */
	@Override
	public boolean close() {
		if (cardApplicationMonitor != null) {
			cardApplicationMonitor.dispose();
		}
		return super.close();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg.getString("SmartcardCredentialManagementDialog.title")); //$NON-NLS-1$
		// Keeps the resizable dialog from shrinking below what the list and button column can use.
		newShell.setMinimumSize(400, 200);
		SWTTools.configureShell(newShell);
	}

	/**
	 * Subclasses may extend.
	 */
	@Override
	public void create() {
		// super.create() builds the shell and the dialog area first. This must come before
		// updateView, which needs the combo, the list and the buttons to exist.
		super.create();
		ICardSystem cardSystem = CardSystem.get();
		cardApplicationMonitor = new ActiveCardApplicationMonitor(cardSystem, IPinStateApplication.class);
		// The monitor's events go through Toolkit.invokeUpdate so that widgets are touched from
		// the UI updater. The shell check skips updates that arrive after the dialog has closed.
		cardApplicationMonitor.addNotificationListener(AttributeChangedEvent.ID, new INotificationListener() {

			@Override
			public void handleEvent(final Event event) {
				Toolkit.get().invokeUpdate(new Runnable() {

					@Override
					public void run() {
						if (getShell() != null && !getShell().isDisposed()) {
							ActiveCardApplicationMonitor.State newValue = (ActiveCardApplicationMonitor.State) ((AttributeChangedEvent) event)
									.getNewValue();
							updateView(newValue);
						}
					}
				});
			}
		});
		// After starting the monitor, the current state is applied once directly, so the view is
		// filled before the first change event.
		cardApplicationMonitor.start();
		updateView(cardApplicationMonitor.getState());
	}

	/**
	 * The control for screen button handling..
	 * 
	 * @param parent
	 *            The parent {@link Composite}.
	 * 
	 * @return The control for screen button handling.
	 */
	protected Control createButtons(Composite parent) {
		// One column, so the three buttons stack vertically and each stretches to the column
		// width.
		Composite cButtons = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		cButtons.setLayout(layout);
		cChange = new Button(cButtons, SWT.PUSH);
		cChange.setText(Msg.getString("SmartcardCredentialManagementDialog.LabelChange")); //$NON-NLS-1$
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cChange.setLayoutData(gridData);
		cChange.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				onChange();
			}
		});

		cReset = new Button(cButtons, SWT.PUSH);
		cReset.setText(Msg.getString("SmartcardCredentialManagementDialog.LabelReset")); //$NON-NLS-1$
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cReset.setLayoutData(gridData);
		cReset.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				onReset();
			}
		});

		cInit = new Button(cButtons, SWT.PUSH);
		cInit.setText(Msg.getString("SmartcardCredentialManagementDialog.LabelInitialize")); //$NON-NLS-1$
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cInit.setLayoutData(gridData);
		cInit.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				onInit();
			}
		});

		return cButtons;
	}

	/**
	 * Create the button bar (cancel)
	 * 
	 * @param parent
	 *            The parent {@link Composite}.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only Cancel is created. PIN actions run through the side buttons, not the button bar.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		// Three columns. Row one holds the label and the combo spanning two cells. Row two holds
		// the list spanning two cells and the button column.
		area.setLayout(new GridLayout(3, false));

		Label label = new Label(area, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(Msg.getString("SmartcardCredentialManagementDialog.cardReader.label"));

		cardTerminalCombo = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		cardTerminalCombo.setLayoutData(gridData);
		cardTerminalCombo.addSelectionListener(listenTerminalSelection);

		Control body = createSelectionControl(area);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// Size hints for the list area's preferred size. configureShell sets a smaller minimum of
		// 400 by 200.
		gridData.widthHint = 500;
		gridData.heightHint = 200;
		body.setLayoutData(gridData);

		Control cButtons = createButtons(area);
		cButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));

		return area;
	}

	/**
	 * Builds one PinView per supported PIN that is not fixed and whose state reports available. A
	 * CardApplicationException while reading a PIN drops only that PIN. For example, with three
	 * PINs where one is fixed and one throws, at most one view is returned.
	 */
	protected List<PinView> createPinViews(IPinStateApplication stateChecker) {
		List<PinView> result = new ArrayList<PinView>();
		for (IPinInfo pinInfo : stateChecker.getSupportedPinInfos()) {
			if (pinInfo.isFixed()) {
				continue;
			}
			PinState resettingState = null;
			try {
				PinState pinState = stateChecker.getPinState(pinInfo);
				if (pinInfo.getResettingPinInfo() != null) {
					// resettingState stays null when the PIN has no resetting PIN, and the PinView
					// is built with null.
					resettingState = stateChecker.getPinState(pinInfo.getResettingPinInfo());
				}
				if (pinState.isAvailable()) {
					result.add(new PinView(pinInfo, pinState, resettingState));
				}
			} catch (CardApplicationException e) {
				// do not add PinInfo
			}
		}
		return result;
	}

	/**
	 * The names pins selection control
	 * 
	 * @param parent
	 *            The control be a child of,
	 * 
	 * @return The Control
	 */
	protected Control createSelectionControl(Composite parent) {
		// The list must stay the direct content of a VerticallyScrolledComposite, because
		// updateViewPinInfos casts its parent to that type to resize it.
		ScrolledComposite scrolledComposite = new VerticallyScrolledComposite(parent, SWT.BORDER);

		listComposite = new SingleSelectListComposite(scrolledComposite, SWT.NULL);

		listComposite.setListElementFactory(new IListElementFactory() {

			@Override
			public Control createControl(Composite parent, Object model) {
				// Every model object handed to the list must be a PinView, or this cast fails.
				return new CredentialListElementComposite(parent, SWT.NONE, (PinView) model);
			}
		});

		scrolledComposite.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);

		listComposite.addOpenListener(new INotificationListener() {

			@Override
			public void handleEvent(Event event) {
				// opening an element triggers no action
			}
		});

		return scrolledComposite;
	}

	public ICard getCard() {
		return card;
	}

	public ICardProduct getCardProduct() {
		return cardProduct;
	}

	public PinView getPinView() {
		return pinView;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		updateModel();
		super.okPressed();
	}

	protected void onCardTerminalSelected(SelectionEvent event) {
		Combo combo = (Combo) event.widget;
		// The item text is the key into the combo's data, as stored by updateViewCardTerminal. If
		// two terminals share a name, the later setData overwrites the first, so both entries
		// resolve to the later terminal.
		ICardTerminal cardTerminal = (ICardTerminal) combo.getData(combo.getItem(combo.getSelectionIndex()));
		if (cardApplicationMonitor != null) {
			// Nothing is redrawn here. The view changes only when updateView next runs from a
			// monitor event.
			cardApplicationMonitor.setActiveCardTerminal(cardTerminal);
		}
	}

	/**
	 * Invoked on a "change" of <code>Pin</code>.
	 */
	protected void onChange() {
		if (getPinView() == null) {
			return;
		}
		try {
			// The wizard receives the keys messageBundle (only if the product supports it), card
			// and pin.
			IArgs args = Args.create();
			if (getCardProduct() instanceof IMessageBundleSupport) {
				args.put("messageBundle", getCardProduct());
			}
			args.put("card", getCard());
			args.put("pin", getPinView().getPinInfo());
			// A user cancel is ignored and other functor errors are only logged. The finally block
			// reloads the PIN states in every case, including cancel.
			WizardTools.processWizardFactoryId(
					"de.obvara.stage.security.device.smartcard.tools.ui.CredentialChangerWizardFactory", args);
		} catch (FunctorCancelledException e) {
			// swallow intentional

		} catch (FunctorException e) {
			Log.log(Level.WARN, "error changing pin", e);
		} finally {
			updateViewRefresh();
		}
	}

	/**
	 * Invoked on a "init" of <code>Pin</code>.
	 */
	protected void onInit() {
		if (getPinView() == null) {
			return;
		}
		try {
			IArgs args = Args.create();
			if (getCardProduct() instanceof IMessageBundleSupport) {
				args.put("messageBundle", getCardProduct());
			}
			args.put("card", getCard());
			args.put("pin", getPinView().getPinInfo());
			// Same argument set and error handling as onChange, with the initializer wizard
			// factory instead.
			WizardTools.processWizardFactoryId(
					"de.obvara.stage.security.device.smartcard.tools.ui.CredentialInitializerWizardFactory", args);
		} catch (FunctorCancelledException e) {
			// swallow intentional

		} catch (FunctorException e) {
			Log.log(Level.WARN, "error initializing pin", e);
		} finally {
			updateViewRefresh();
		}
	}

	protected void onListElementSelected(SelectEvent event) {
		// Selection only updates the stored PinView and the button states; it starts no card
		// access.
		updateModel();
	}

	/**
	 * Invoked on a "reset" of <code>Pin</code>.
	 */
	protected void onReset() {
		if (getPinView() == null) {
			return;
		}
		try {
			IArgs args = Args.create();
			if (getCardProduct() instanceof IMessageBundleSupport) {
				args.put("messageBundle", getCardProduct());
			}
			args.put("card", getCard());
			args.put("pin", getPinView().getPinInfo());
			WizardTools.processWizardFactoryId(
					"de.obvara.stage.security.device.smartcard.tools.ui.CredentialResetterWizardFactory", args);
		} catch (FunctorCancelledException e) {
			// swallow intentional

		} catch (FunctorException e) {
			Log.log(Level.WARN, "error resetting pin", e);
		} finally {
			updateViewRefresh();
		}
	}

	public void setCard(ICard card) {
		this.card = card;
	}

	public void setCardProduct(ICardProduct cardProduct) {
		this.cardProduct = cardProduct;
	}

	protected void updateModel() {
		if (listComposite != null) {
			// listComposite is null before the dialog area exists, and pinView then keeps its
			// value. An empty list can yield a null selection, which disables every button.
			pinView = (PinView) listComposite.getSelection();
		}
		updateViewButtons();
	}

	protected void updateView(ActiveCardApplicationMonitor.State state) {
		// Also guards direct calls, such as the one in create(), against a closed dialog.
		if (getShell() == null || getShell().isDisposed()) {
			return;
		}
		updateViewCardTerminal(state.getCardTerminals(), state.getActiveCardTerminal());
		IPinStateApplication cardApplication = (IPinStateApplication) state.getActiveCardApplication();
		message = state.getActiveCardStateMessage();
		// With no active application, card, product and list are all cleared. Refresh then becomes
		// a no-op and the list shows the state message.
		if (cardApplication == null) {
			card = null;
			cardProduct = null;
			pinViews = new ArrayList<PinView>();
		} else {
			// An application that is not valid leaves card, product and pinViews from the previous
			// state unchanged; only the message and the terminal combo are updated.
			if (cardApplication.isValid()) {
				card = cardApplication.getCard();
				cardProduct = cardApplication.getCardProduct();
				// The connection is closed in finally, even if reading the PINs throws. Errors
				// from close are ignored.
				ICardConnection cardConnection = cardApplication.getCardConnection();
				try {
					pinViews = createPinViews(cardApplication);
					if (pinViews.isEmpty()) {
						message = Msg.getString("SmartcardCredentialManagementDialog.emptyList");
					}
				} finally {
					if (cardConnection != null) {
						try {
							cardConnection.close(0);
						} catch (CardException e) {
							// ignore intentionally
						}
					}
				}
			}
		}
		updateViewPinInfos();
		updateViewButtons();
	}

	protected void updateViewButtons() {
		// Each capability is checked with the "interactive" argument. A button is enabled only
		// when a PIN is selected and reports that capability.
		cChange.setEnabled(getPinView() != null && getPinView().isChangeable("interactive"));
		cReset.setEnabled(getPinView() != null && getPinView().isResettable("interactive"));
		cInit.setEnabled(getPinView() != null && getPinView().isInitializable("interactive"));
	}

	protected void updateViewCardTerminal(List<ICardTerminal> cardTerminals, ICardTerminal terminal) {
		// Sorts the caller's list in place by terminal name before filling the combo.
		Collections.sort(cardTerminals, new Comparator<ICardTerminal>() {

			@Override
			public int compare(ICardTerminal o1, ICardTerminal o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		// The combo is rebuilt from scratch. The active terminal is matched by identity, so if it
		// is not one of the listed objects, no item is selected.
		cardTerminalCombo.removeAll();
		for (int i = 0; i < cardTerminals.size(); i++) {
			ICardTerminal cardTerminalCandidate = cardTerminals.get(i);
			cardTerminalCombo.add(cardTerminalCandidate.getName());
			cardTerminalCombo.setData(cardTerminalCandidate.getName(), cardTerminalCandidate);
			if (cardTerminalCandidate == terminal) {
				cardTerminalCombo.select(i);
			}
		}
	}

	protected void updateViewPinInfos() {
		// An empty list shows the current message. Otherwise the first entry is selected and the
		// list takes focus.
		if (pinViews.isEmpty()) {
			listComposite.setEmptyListMessage(message);
			listComposite.setListData(Collections.EMPTY_LIST);
		} else {
			listComposite.setListData(pinViews);
			listComposite.selectFirst();
			listComposite.setFocus();
		}
		((VerticallyScrolledComposite) listComposite.getParent()).resizeContent();
	}

	protected void updateViewRefresh() {
		// Without a card there is nothing to reconnect to, and the current list stays as it is.
		if (getCard() == null) {
			return;
		}
		ICardConnection cardConnection = null;
		try {
			// Opens a transacted connection with a timeout argument of 5000, then builds a fresh
			// application for that connection through cardProduct.
			cardConnection = CardTools.connectTransacted(getCard(), 5000);
			IPinStateApplication stateChecker = cardProduct.createCardApplication(
					cardConnection, IPinStateApplication.class);
			// If connecting or reading fails, the catch below swallows the exception and pinViews
			// keeps its previous list, which is then redrawn unchanged.
			pinViews = createPinViews(stateChecker);
			if (pinViews.isEmpty()) {
				message = Msg.getString("SmartcardCredentialManagementDialog.emptyList");
			}
		} catch (Exception ex) {
			// ignore failures
		} finally {
			// The connection is closed whether or not reading succeeded.
			if (cardConnection != null) {
				try {
					cardConnection.close(0);
				} catch (CardException e) {
					// ignore intentionally
				}
			}
		}
		// The list and buttons are redrawn even after a failure, so the view matches whatever
		// pinViews now holds.
		updateViewPinInfos();
		updateViewButtons();
	}
}

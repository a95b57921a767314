package de.obvara.stage.security.device.smartcard.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor.State;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.Toolkit;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Page for card system environment specific stuff.
 */
@SuppressWarnings("synthetic-access")
abstract public class AbstractCardSystemPage<A extends ICardApplication>
		extends AbstractSecurityWizardPage {

	/**
	 * Page base that tracks card terminals and the active card application of type A through an
	 * ActiveCardApplicationMonitor.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final Class<A> cardApplicationClass;
	private Combo cardTerminalCombo;
	private final SelectionListener listenTerminalSelection = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			onCardTerminalSelected(e);
		}
	};

	/**
	 * Created anew on every pageVisible. It is released in pageCommit and in dispose.
	 */
	private ActiveCardApplicationMonitor cardApplicationMonitor;

	/**
	 * Create a new {@link AbstractCardSystemPage}.
	 * 
	 * @param name
	 *            The page name
	 * @param cardApplicationClass
	 *            The class of {@link ICardApplication} that the page knows how
	 *            to deal with.
	 */
	public AbstractCardSystemPage(String name, Class<A> cardApplicationClass) {
		super(name);
		this.cardApplicationClass = cardApplicationClass;
	}

	/**
	 * Create a card application monitor for the {@link ICardApplication}
	 * subclass we need to support.
	 * 
	 * @return A {@link ActiveCardApplicationMonitor} instance.
	 */
	protected ActiveCardApplicationMonitor createCardApplicationMonitor() {
		ICardSystem cardSystem = CardSystem.get();
		ActiveCardApplicationMonitor result = new ActiveCardApplicationMonitor(
				cardSystem, getCardApplicationClass());
		// Monitor events can arrive outside the UI thread, so the update is handed to the toolkit.
		// It is skipped once the page control has been disposed, to avoid touching disposed
		// widgets.
		result.addNotificationListener(AttributeChangedEvent.ID,
				new INotificationListener() {
					public void handleEvent(final Event ev) {
						Toolkit.get().invokeUpdate(new Runnable() {
							public void run() {
								if (getControl().isDisposed()) {
									return;
								}
								ActiveCardApplicationMonitor.State newValue = (State) ((AttributeChangedEvent) ev)
										.getNewValue();
								updateDisplayedState(newValue);
							}
						});
					}
				});
		// The monitor is started before it is returned, so callers can read its state at once.
		result.start();
		return result;
	}

	/**
	 * Create the control elements that show the card terminal selection and
	 * card state.
	 * 
	 * @param parent
	 */
	protected void createTerminalControl(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		GridData labelLayout = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(labelLayout);
		label.setText(Msg.getString(
				"AbstractCardSystemPage.labelCardReader")); //$NON-NLS-1$

		// READ_ONLY stops free text, so every selection maps to a terminal stored by name.
		cardTerminalCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData terminalComboLayout = new GridData(SWT.FILL, SWT.TOP, true,
				false);
		cardTerminalCombo.setLayoutData(terminalComboLayout);
		cardTerminalCombo.addSelectionListener(listenTerminalSelection);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#dispose()
	 */
	@Override
	public void dispose() {
		// The monitor is null if the page was never shown.
		if (cardApplicationMonitor != null) {
			cardApplicationMonitor.dispose();
		}
		super.dispose();
	}

	/**
	 * The configured card application class.
	 * 
	 * @return The card application class.
	 */
	public Class<A> getCardApplicationClass() {
		return cardApplicationClass;
	}

	/**
	 * Handler for a card terminal selection event.
	 * 
	 * @param event
	 */
	protected void onCardTerminalSelected(SelectionEvent event) {
		Combo combo = (Combo) event.widget;
		// The terminal is looked up through the combo data stored under the item text. Two
		// terminals with the same name therefore resolve to the last one stored.
		ICardTerminal terminal = (ICardTerminal) combo.getData(combo
				.getItem(combo.getSelectionIndex()));
		cardApplicationMonitor.setActiveCardTerminal(terminal);
	}

	/*
	 * (non-Javadoc)
	 * @see com.rentatix.security.common.AbstractSecurityWizardPage#pageCommit()
	 */
	@Override
	protected boolean pageCommit() {
		if (super.pageCommit()) {
			// Records the chosen terminal's name in the wizard args for later steps. With no
			// active terminal, nothing is put.
			ICardTerminal theTerminal = cardApplicationMonitor.getState()
					.getActiveCardTerminal();
			if (theTerminal != null) {
				getArgs().put("cardTerminal", //$NON-NLS-1$
						theTerminal.getName());
			}
			// Monitoring stops once the page is committed. Showing the page again creates a fresh
			// monitor.
			cardApplicationMonitor.dispose();
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.rentatix.security.common.AbstractSecurityWizardPage#pageVisible()
	 */
	@Override
	protected void pageVisible() {
		super.pageVisible();
		// Shows the current state right away instead of waiting for the first change event.
		cardApplicationMonitor = createCardApplicationMonitor();
		updateDisplayedState(cardApplicationMonitor.getState());
	}

	/**
	 * Handler to synchronize a new card terminal list and active terminal with
	 * the card terminal combo.
	 * <p>
	 * Note that only {@link ICardTerminal} instances that are shown in the
	 * combo can be activated.
	 * 
	 * @param terminals
	 *            List of known card terminals.
	 * @param activeTerminal
	 *            {@link ICardTerminal} that is currently active.
	 */
	protected void syncCardTerminalCombo(List<ICardTerminal> terminals,
			ICardTerminal activeTerminal) {
		// This sorts the caller's list in place by terminal name, so the combo order is
		// alphabetical.
		Collections.sort(terminals, new Comparator<ICardTerminal>() {
			public int compare(ICardTerminal o1, ICardTerminal o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		cardTerminalCombo.removeAll();
		for (int i = 0; i < terminals.size(); i++) {
			ICardTerminal terminal = terminals.get(i);
			cardTerminalCombo.add(terminal.getName());
			cardTerminalCombo.setData(terminal.getName(), terminal);
			// The active terminal is matched by identity. If it is not in the list, nothing is
			// selected.
			if (terminal == activeTerminal) {
				cardTerminalCombo.select(i);
			}
		}
	}

	/**
	 * Sync the page visuals with the current card system monitor
	 * {@link State}.
	 * 
	 * @param newValue
	 */
	abstract protected void updateDisplayedState(State newValue);
}

/*
 * Shows details of the smartcard in a chosen card reader, in a dialog that rebuilds its content
 * whenever the card connection state changes. createDialogContent builds a reader combo above an
 * info panel, then starts an ActiveCardConnectionMonitor whose attribute-change events reach
 * updateView through Toolkit.invokeUpdate. updateView refills the combo and installs a new
 * settings context that wraps the active connection, or a plain Object when there is none.
 * basicUpdate rebuilds the panel from that context: a sash form of property pages for a
 * connection, otherwise a hint label. Picking a reader tells the monitor which terminal is active,
 * and close disposes the monitor.
 */
package de.obvara.stage.security.device.smartcard.info;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.PropertiesDialog;
import com.rentatix.claptz.common.settings.SettingsContext;

import de.obvara.app.activity.common.IComponent;
import de.obvara.security.smartcard.card.ActiveCardConnectionMonitor;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import java.awt.HeadlessException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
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

public class SmartcardInfoDialog extends PropertiesDialog {

	/**
	 * Message keys are the simple class name plus a suffix, for example
	 * "SmartcardInfoDialog.Title".
	 */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Static so that both constructors can call it inside their super(...) argument, before the
	 * instance exists.
	 */
	protected static String getWindowTitle() {
		return Msg.getString(SmartcardInfoDialog.class.getSimpleName()
				+ ".Title");
	}

	private Combo cardTerminalCombo;

	/**
	 * Held in a field so that the one listener instance is the one registered in
	 * createCardSelector.
	 */
	private final SelectionListener listenTerminalSelection = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			onCardTerminalSelected(e);
		}
	};

	/**
	 * Stays null until createDialogContent calls startCardMonitor, which is why stopCardMonitor
	 * checks for null.
	 */
	private ActiveCardConnectionMonitor cardConnectionMonitor;

	private Composite cardInfoPanel;

	/**
	 * The initial context wraps a plain Object, so until the monitor reports a connection,
	 * basicUpdate shows the no-card label.
	 */
	public SmartcardInfoDialog(IComponent component)
			throws HeadlessException {
		super(component, SettingsContext.create(new Object(),
				getWindowTitle()));
	}

	public SmartcardInfoDialog(IComponent component, boolean singleton)
			throws HeadlessException {
		super(component, SettingsContext.create(new Object(),
				getWindowTitle()), singleton);
	}

	@Override
	protected void basicUpdate() {
		// Old children are disposed first so that repeated updates replace the previous pages
		// instead of stacking new ones under them.
		Control[] children = cardInfoPanel.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].dispose();
		}
		// The plain Object placeholder that updateView uses when no connection is active fails
		// this check and leads to the hint label.
		if (getSettingsContext().getObject() instanceof ICardConnection) {
			createSashForm(cardInfoPanel);
			// Runs after createSashForm, so the inherited update fills the sash form that was just
			// created.
			super.basicUpdate();
		} else {
			Label label = new Label(cardInfoPanel, SWT.WRAP);
			label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			label.setText(Msg.getString(SmartcardInfoDialog.class
					.getSimpleName()
					+ ".NoCardSelected"));
		}
		// A new layout is needed because the panel's children were replaced after it was last laid
		// out.
		cardInfoPanel.layout();
	}

	@Override
	public boolean close() {
		stopCardMonitor();
		return super.close();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The single button uses CANCEL_ID with the Close label, and isCancelPressedOk returns
		// true for it.
		Button closeButton = createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CLOSE_LABEL, true);
		getShell().setDefaultButton(closeButton);
	}

	protected void createCardSelector(Composite container) {
		Label label = new Label(container, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(Msg.getString(SmartcardInfoDialog.class.getSimpleName()
				+ ".cardReader.label"));
		// Read-only, so only listed readers can be chosen. Each item's text is the terminal name,
		// which also serves as the setData key.
		cardTerminalCombo = new Combo(container, SWT.READ_ONLY | SWT.DROP_DOWN);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		cardTerminalCombo.setLayoutData(gridData);
		cardTerminalCombo.addSelectionListener(listenTerminalSelection);
	}

	@Override
	protected void createDialogContent(Composite parent) {
		{
			Composite controlContainer = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			SWTTools.configureLayout(layout, true);
			layout.numColumns = 2;
			controlContainer.setLayout(layout);
			controlContainer.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false));
			createCardSelector(controlContainer);
		}
		{
			cardInfoPanel = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			SWTTools.configureLayout(layout, true);
			layout.numColumns = 1;
			cardInfoPanel.setLayout(layout);
			cardInfoPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true));
		}
		// The monitor starts only after the combo and cardInfoPanel exist, because updateView
		// writes to both. The first view is built from the monitor's current state rather than by
		// waiting for an event.
		startCardMonitor();
		updateView(cardConnectionMonitor.getState());
	}

	@Override
	protected void extendButtonBar(Composite parent) {
		// nothing
	}

	@Override
	protected boolean isCancelPressedOk() {
		return true;
	}

	protected void onCardTerminalSelected(SelectionEvent e) {
		Combo combo = (Combo) e.widget;
		// The terminal is looked up by the item name used as its data key in
		// updateViewCardTerminal, so two terminals with the same name share one key and the last
		// one stored wins.
		ICardTerminal cardTerminal = (ICardTerminal) combo.getData(combo
				.getItem(combo.getSelectionIndex()));
		cardConnectionMonitor.setActiveCardTerminal(cardTerminal);
	}

	protected void startCardMonitor() {
		ICardSystem system = CardSystem.get();
		cardConnectionMonitor = new ActiveCardConnectionMonitor(system);
		cardConnectionMonitor.addNotificationListener(AttributeChangedEvent.ID,
				new INotificationListener() {
					public void handleEvent(final Event event) {
						// Widget work is handed to Toolkit.invokeUpdate, and the shell check
						// inside drops events that arrive after the dialog has closed.
						Toolkit.get().invokeUpdate(new Runnable() {
							public void run() {
								if (getShell() != null
										&& !getShell().isDisposed()) {
									// The event's new value must be a State, or this cast fails.
									ActiveCardConnectionMonitor.State newValue = (ActiveCardConnectionMonitor.State) ((AttributeChangedEvent) event)
											.getNewValue();
									updateView(newValue);
								}
							}
						});
					}
				});
		cardConnectionMonitor.start();
	}

	protected void stopCardMonitor() {
		if (cardConnectionMonitor != null) {
			cardConnectionMonitor.dispose();
		}
	}

	protected void updateView(ActiveCardConnectionMonitor.State state) {
		// Guards against calls made after the dialog has closed, since the combo and panel would
		// already be disposed.
		if (getShell() == null || getShell().isDisposed()) {
			return;
		}
		updateViewCardTerminal(state.getCardTerminals(), state
				.getActiveCardTerminal());
		ICardConnection cardConnection = state.getActiveCardConnection();
		// A new context is built on every call. When there is no connection, the plain Object
		// placeholder makes basicUpdate show the NoCardSelected text.
		SettingsContext settingsContext = null;
		if (cardConnection == null) {
			settingsContext = SettingsContext.create(new Object(),
					getWindowTitle());
		} else {
			settingsContext = SettingsContext.create(cardConnection,
					getWindowTitle());
		}
		// The property pages are created for the context before it is installed on the dialog.
		PropertiesTools.createPropertiesPages(settingsContext);
		setSettingsContext(settingsContext);
	}

	protected void updateViewCardTerminal(List<ICardTerminal> cardTerminals,
			ICardTerminal selectedCardTerminal) {
		// sort items by name
		Collections.sort(cardTerminals, new Comparator<ICardTerminal>() {
			public int compare(ICardTerminal o1, ICardTerminal o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		cardTerminalCombo.removeAll();
		for (int i = 0; i < cardTerminals.size(); i++) {
			ICardTerminal cardTerminal = cardTerminals.get(i);
			cardTerminalCombo.add(cardTerminal.getName());
			cardTerminalCombo.setData(cardTerminal.getName(),
					cardTerminal);
			// Uses identity comparison. If the selected terminal is null or not in the list, no
			// item is left selected after removeAll.
			if (cardTerminal == selectedCardTerminal) {
				cardTerminalCombo.select(i);
			}
		}
	}

}

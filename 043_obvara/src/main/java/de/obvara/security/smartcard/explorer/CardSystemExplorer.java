/*
 * Top-level content for the card explorer window, with the terminal selector at the top and the
 * CardExplorer filling the rest. Each connection event from the selector is handed to the explorer
 * through setCardConnection, so the explorer follows the active card. open wraps this panel in an
 * 800 by 600 frame.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class CardSystemExplorer extends JPanel {

	public static void main(String[] args) {
		open();
	}

	public static void open() {
		JFrame frame = new JFrame();
		frame.add(new CardSystemExplorer());
		frame.setSize(800, 600);
		frame.setVisible(true);
	}

	private CardSelector cSelector;
	private CardExplorer cExplorer;

	public CardSystemExplorer() {
		super();
		init();
	}

	protected CardSelector getcSelector() {
		return cSelector;
	}

	private void init() {
		setLayout(new GridBagLayout());
		{
			cSelector = new CardSelector();
			// The selector's events carry the active connection as their new value, and this cast
			// relies on that.
			cSelector.addNotificationListener(AttributeChangedEvent.ID,
					new INotificationListener() {
						@Override
						public void handleEvent(Event event) {
							ICardConnection connection = (ICardConnection) ((AttributeChangedEvent) event)
									.getNewValue();
							onCardConnectionChange(connection);
						}
					});
			GridBagConstraints gbc = new GridBagConstraints();
			// The selector row stays at its natural height, because weighty is 0, while the
			// explorer below takes all spare height and width.
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			gbc.weightx = 1;
			gbc.weighty = 0;
			add(cSelector, gbc);
		}
		{
			cExplorer = new CardExplorer();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridx = 0;
			gbc.weightx = 1;
			gbc.weighty = 1;
			add(cExplorer, gbc);
		}
	}

	protected void onCardConnectionChange(ICardConnection card) {
		cExplorer.setCardConnection(card);
	}

}

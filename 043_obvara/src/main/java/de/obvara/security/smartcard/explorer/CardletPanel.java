/*
 * Shows a drop-down of every cardlet factory found through ProviderTools and a Run button that
 * executes the selected cardlet against the panel's card connection. The factory list is loaded
 * once, when the class is loaded, and shared by all instances. Pressing Run calls doCardletRun,
 * which builds a cardlet through createCardlet, performs it, and writes the result or a stack
 * trace into the text area. Choosing a factory calls onSelection, which shows that factory's
 * description. eventShow turns the button on or off depending on whether a connection is present.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.cardlet.CardConnectionCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.provider.ProviderTools;
import de.obvara.tools.string.StringTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A panel for selecting a cardlet and running it on the current card
 * connection.
 * 
 */
public class CardletPanel extends CardDetailPanel {

	/**
	 * Filled once during static initialisation, so factories registered after this class is loaded
	 * do not appear until the application restarts.
	 */
	static private List<CommonCardletFactory> factories = findCardletFactories();

	/**
	 * Copies the provider iterator into a list so that init can pass it as an array to the combo
	 * box model. The list is empty if the iterator yields nothing.
	 */
	protected static List<CommonCardletFactory> findCardletFactories() {
		List<CommonCardletFactory> factories = new ArrayList<CommonCardletFactory>();
		Iterator<CommonCardletFactory> iterator = ProviderTools.providers(CommonCardletFactory.class);
		while (iterator.hasNext()) {
			CommonCardletFactory candidate = iterator.next();
			factories.add(candidate);
		}
		return factories;
	}

	private JComboBox cCardlets;

	private JButton cButton;

	private JTextArea cText;

	public CardletPanel() {
		super();
		init();
	}

	/**
	 * Returns null in three cases: no factory is selected, the functor is not a
	 * CardConnectionCardlet, or creation throws. In each case the reason is first written to the
	 * text area. On success, the cardlet is bound to the current connection, which may be null.
	 */
	protected CardConnectionCardlet createCardlet() {
		CommonCardletFactory factory = (CommonCardletFactory) cCardlets.getSelectedItem();
		try {
			if (factory == null) {
				cText.setText("select a factory first");
				return null;
			}
			IFunctor functor = factory.createFunctor();
			if (!(functor instanceof CardConnectionCardlet)) {
				cText.setText("cardlet " + functor + " not usable");
				return null;
			}
			CardConnectionCardlet result = (CardConnectionCardlet) functor;
			result.setCardConnection(getCardConnection());
			return result;
		} catch (Exception e) {
			cText.setText(ExceptionTools.getStackTraceString(e));
			return null;
		}
	}

	protected void doCardletRun() {
		try {
			CardConnectionCardlet cardlet = createCardlet();
			if (cardlet == null) {
				cText.setText("no cardlet");
				return;
			}
			cText.setText("");
			// The cardlet runs on the Swing event thread with this panel as the call's source and
			// an empty argument set. The text area is cleared first, so no stale output stays
			// visible if perform throws.
			Object result = cardlet.perform(new FunctorCall(this, Args.create()));
			cText.setText(StringTools.safeString(result));
		} catch (Exception e) {
			cText.setText(ExceptionTools.getStackTraceString(e));
		}
	}

	@Override
	public void eventShow() {
		super.eventShow();
		// With no connection the Run button is disabled, so doCardletRun can only be triggered
		// while a connection exists.
		if (getCardConnection() == null) {
			cText.setText("no connection");
		} else {
			cText.setText("");
		}
		cButton.setEnabled(getCardConnection() != null);
	}

	@Override
	public String getLabel() {
		return "Cardlet launcher";
	}

	private void init() {
		setLayout(new GridBagLayout());
		cCardlets = new JComboBox();
		ComboBoxModel model = new DefaultComboBoxModel(factories.toArray());
		cCardlets.setModel(model);
		// Fires whenever the selected item changes, including changes made through code.
		cCardlets.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSelection();
			}
		});
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		add(cCardlets, gbc);
		cButton = new JButton();
		cButton.setText("Run...");
		cButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doCardletRun();
			}
		});
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		add(cButton, gbc);
		cText = new JTextArea();
		JScrollPane cScroller = new JScrollPane(cText);
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.weighty = 1;
		// Both weights are 1 and the area spans both columns, so it takes all extra space. The
		// combo box only stretches horizontally, and the button keeps its natural size.
		add(cScroller, gbc);
	}

	protected void onSelection() {
		String msg = "";
		msg = "select a factory";
		CommonCardletFactory factory = (CommonCardletFactory) cCardlets.getSelectedItem();
		// Factories that do not implement IPresentationSupport leave the fixed prompt "select a
		// factory" in place.
		if (factory instanceof IPresentationSupport) {
			msg = ((IPresentationSupport) factory).getDescription();
		}
		cText.setText(msg);
	}
}

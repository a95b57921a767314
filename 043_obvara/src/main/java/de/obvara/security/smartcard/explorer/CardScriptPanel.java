/*
 * Script console that runs the source typed into its text area against the current card. Run
 * compiles the text through JCardTools under the name "active" and calls the result with the card
 * connection passed as the argument "connection". The button is enabled on each show only when a
 * connection exists.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.module.common.CardFunction;
import de.obvara.security.smartcard.module.js.JCardTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CardScriptPanel extends CardDetailPanel {

	private JButton cButton;
	private JTextArea cText;

	public CardScriptPanel() {
		super();
		init();
	}

	protected void doRun() {
		// The source is read when the button is clicked, and each run compiles it again.
		String source = cText.getText();
		try {
			CardFunction function = JCardTools.create("active", source);
			IArgs args = Args.create();
			args.put("connection", getCardConnection());
			IFunctorCall call = new FunctorCall(null, args);
			function.perform(call);
		} catch (Exception e) {
			// Compile and run errors go only to standard error; the panel shows nothing.
			e.printStackTrace();
		}
	}

	@Override
	public void eventShow() {
		super.eventShow();
		cButton.setEnabled(getCardConnection() != null);
	}

	@Override
	public String getLabel() {
		return "Script Console";
	}

	private void init() {
		// The button sits at column 1, row 0, at its natural size. The text area sits below it,
		// spans both columns and takes all extra space.
		setLayout(new GridBagLayout());
		{
			cButton = new JButton();
			cButton.setText("Run...");
			cButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					doRun();
				}
			});
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.weightx = 0;
			gbc.weighty = 0;
			add(cButton, gbc);
		}
		{
			cText = new JTextArea();
			JScrollPane cScroller = new JScrollPane(cText);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridx = 0;
			gbc.gridwidth = 2;
			gbc.weightx = 1;
			gbc.weighty = 1;
			add(cScroller, gbc);
		}
	}

}

/*
 * Modal dialog that shows an editable text area filled with a given text and returns what the user
 * typed. The constructor builds the layout through initDialog. getText fills the area, centres the
 * dialog and shows it, blocking until OK, Cancel or Escape hides it. The listeners set resultText
 * before hiding, so getText returns the edited text on OK and null on Cancel.
 */
package de.obvara.bridge.test;

import de.obvara.swing.common.SwingTools;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class EnterDebugDataDialog extends JDialog {
	protected class CancelActionListener implements java.awt.event.ActionListener {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			// Null tells the caller of getText that the user cancelled.
			resultText = null;
			setVisible(false);
		}
	}

	protected class OkActionListener implements java.awt.event.ActionListener {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			// The text is read before hiding, because getText returns as soon as the dialog
			// closes.
			resultText = cText.getText();
			setVisible(false);
		}
	}

	private ActionListener cancelListener = new CancelActionListener();

	private ActionListener okListener = new OkActionListener();

	private JTextArea cText;

	private String initialText;

	private String resultText;

	public EnterDebugDataDialog(Frame owner, String initialText) {
		// True makes the dialog modal, which is what lets getText block until a button closes it.
		super(owner, true);
		initDialog();
		// The text is only stored here and reaches the area in getText, since initDialog has
		// created the area by then.
		this.initialText = initialText;
	}

	protected void createButtons(JPanel panel) {
		panel.setLayout(new GridLayout(1, 3, SwingTools.getHGap(), SwingTools
				.getVGap()));
		JButton okButton = new JButton();
		panel.add(okButton);
		okButton.setText("OK");
		okButton.addActionListener(okListener);
		okButton.setMinimumSize(new Dimension(100, SwingTools.getGridHeight()));
		// Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);
		JButton cancelButton = new JButton();
		panel.add(cancelButton);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(cancelListener);
		cancelButton.setMinimumSize(new Dimension(100, SwingTools.getGridHeight()));
	}

	protected void createPlain(JPanel panel) {
		cText = new JTextArea();
		GridBagConstraints cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.CENTER;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1.0f;
		cons.weighty = 1.0f;
		// The scroll pane lets content larger than 20 rows by 100 columns scroll instead of
		// growing the dialog.
		panel.add(new JScrollPane(cText), cons);
		cText.setColumns(100);
		cText.setColumns(100);
		cText.setRows(20);
	}

	public String getText() {
		cText.setText(initialText);
		pack();
		Dimension size = getSize();
		Rectangle bounds = getGraphicsConfiguration().getBounds();
		// Centres the dialog on its screen: for bounds of 1920x1080 at the origin and a size of
		// 800x400, the location is (560, 340). The max with 0 keeps the coordinates from going
		// negative when the dialog is larger than the screen.
		setLocation(Math.max((bounds.width - size.width) / 2 + bounds.x, 0),
				Math.max((bounds.height - size.height) / 2 + bounds.y, 0));
		// Blocks here until a listener or Escape hides the modal dialog.
		setVisible(true);
		dispose();
		return resultText;
	}

	protected void initDialog() {
		Container content = getContentPane();
		// The cast relies on the default content pane of a JDialog being a JPanel.
		JPanel mainPanel = (JPanel) content;
		mainPanel.setBorder(BorderFactory.createEmptyBorder(SwingTools
				.getBorder(), SwingTools.getBorder(), SwingTools.getBorder(),
				SwingTools.getBorder()));
		content.setLayout(new GridBagLayout());
		//
		// Define action for standard close <ESCAPE>
		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Bound for the whole focused window, so Escape works whichever child has focus. It only
		// hides the dialog and leaves resultText as it was.
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key,
				"ESCAPE");
		rootPane.getActionMap().put("ESCAPE", new AbstractAction() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setVisible(false);
			}
		});
		//
		// Data entry panel
		JPanel datapanel = new JPanel();
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.CENTER;
		cons.gridx = 0;
		cons.weightx = 1.0f;
		cons.weighty = 1.0f;
		cons.ipady = 10;
		content.add(datapanel, cons);
		datapanel.setBackground(content.getBackground());
		createPlain(datapanel);
		//
		// Button Panel
		JPanel buttonPanel = new JPanel();
		GridBagConstraints cons2 = new GridBagConstraints();
		cons2.fill = GridBagConstraints.HORIZONTAL;
		cons2.anchor = GridBagConstraints.SOUTH;
		cons2.gridx = 0;
		cons2.weightx = 1.0f;
		content.add(buttonPanel, cons2);
		buttonPanel.setBackground(content.getBackground());
		createButtons(buttonPanel);
	}

}

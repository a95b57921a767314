package de.obvara.viewer.ui.swing;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A control to move through the pages of a document: first, previous, the page number, next and
 * last. It only reports the user's requests (action commands {@link #CMD_FIRST} ...
 * {@link #CMD_PAGE}); what is shown is set with {@link #setPage(int)} and
 * {@link #setPageCount(int)}. Page numbers start at 1.
 */
public class PageSelector extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final String CMD_FIRST = "first";

	public static final String CMD_LAST = "last";

	public static final String CMD_NEXT = "next";

	/**
	 * The user entered a page number, see {@link #getEnteredPage()}.
	 */
	public static final String CMD_PAGE = "page";

	public static final String CMD_PREVIOUS = "previous";

	private final Map<String, JButton> buttons = new LinkedHashMap<String, JButton>();

	private final List<ActionListener> listeners = new ArrayList<ActionListener>();

	private int page;

	private int pageCount;

	private final JLabel pageCountLabel;

	private final JTextField pageField;

	public PageSelector() {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setOpaque(false);
		add(createButton(CMD_FIRST, "|<"));
		add(createButton(CMD_PREVIOUS, "<"));
		pageField = new JTextField(3);
		pageField.setHorizontalAlignment(JTextField.RIGHT);
		// Enter in the field reports CMD_PAGE; the text is read through getEnteredPage.
		pageField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireAction(CMD_PAGE);
			}
		});
		add(pageField);
		pageCountLabel = new JLabel();
		add(pageCountLabel);
		add(createButton(CMD_NEXT, ">"));
		add(createButton(CMD_LAST, ">|"));
		// Must come after the field and all four buttons exist, since update dereferences each of
		// them.
		update();
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	protected JButton createButton(final String command, String text) {
		JButton button = new JButton(text);
		button.setName(command);
		button.setActionCommand(command);
		// Clicking does not take keyboard focus away from the page field.
		button.setFocusable(false);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireAction(command);
			}
		});
		buttons.put(command, button);
		return button;
	}

	protected void fireAction(String command) {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				command);
		// Iterate over a copy so a listener may add or remove listeners during delivery.
		for (ActionListener listener : new ArrayList<ActionListener>(listeners)) {
			listener.actionPerformed(event);
		}
	}

	/**
	 * @param command
	 *            one of the navigation commands
	 * @return the button for <code>command</code> or <code>null</code>
	 */
	public JButton getButton(String command) {
		return buttons.get(command);
	}

	/**
	 * @return the page number the user entered, or the shown page if the entry is no number
	 */
	public int getEnteredPage() {
		// Blanks are trimmed, so " 12 " gives 12. Other text, or a number outside the int range,
		// gives the shown page. The range is not checked against the page count.
		try {
			return Integer.parseInt(pageField.getText().trim());
		} catch (NumberFormatException e) {
			return page;
		}
	}

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void removeActionListener(ActionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Show <code>page</code> (starting at 1) as the current page.
	 */
	public void setPage(int page) {
		this.page = page;
		update();
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		update();
	}

	/**
	 * Show the state; buttons that would not move are disabled.
	 */
	protected void update() {
		// With no pages the field is blank and disabled. Page 0 also disables all buttons, since 0
		// > 1 and 0 < 0 both fail.
		pageField.setText(pageCount == 0 ? "" : String.valueOf(page));
		pageField.setEnabled(pageCount > 0);
		pageCountLabel.setText("/ " + pageCount);
		// Page 1 of 1 disables all four buttons; page 3 of 5 enables all of them.
		buttons.get(CMD_FIRST).setEnabled(page > 1);
		buttons.get(CMD_PREVIOUS).setEnabled(page > 1);
		buttons.get(CMD_NEXT).setEnabled(page < pageCount);
		buttons.get(CMD_LAST).setEnabled(page < pageCount);
	}

}

package de.obvara.viewer.ui.swing;

import de.obvara.viewer.model.EnumZoom;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A control to choose the zoom of a view: zoom out, a list of fit modes and percentages (which
 * also takes a typed percentage) and zoom in. It only reports the user's requests (action commands
 * {@link #CMD_ZOOMIN}, {@link #CMD_ZOOMOUT}, {@link #CMD_ZOOM}); the scale shown is set with
 * {@link #setScale(double)}.
 */
public class ZoomSelector extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The user chose an entry of the list, see {@link #getSelectedZoom()} and
	 * {@link #getSelectedScale()}.
	 */
	public static final String CMD_ZOOM = "zoom";

	public static final String CMD_ZOOMIN = "zoomIn";

	public static final String CMD_ZOOMOUT = "zoomOut";

	/**
	 * The fit modes offered, by their label.
	 */
	private static final Map<String, EnumZoom> MODES = new LinkedHashMap<String, EnumZoom>();

	/**
	 * These use the same "NNN%" form setScale writes, so a scale of 1.5 selects the "150%" entry.
	 */
	private static final String[] PERCENTAGES = new String[] { "50%", "75%",
			"100%", "150%", "200%", "400%" };

	static {
		MODES.put("Fit page", EnumZoom.FitPage);
		MODES.put("Fit width", EnumZoom.FitPageHorizontal);
		MODES.put("Fit height", EnumZoom.FitPageVertical);
		MODES.put("Original", EnumZoom.Original);
	}

	private final JComboBox<String> combo;

	private final List<ActionListener> listeners = new ArrayList<ActionListener>();

	private final Map<String, JButton> buttons = new LinkedHashMap<String, JButton>();

	/**
	 * Set while the combo is written by {@link #setScale(double)}.
	 */
	private boolean updating;

	public ZoomSelector() {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setOpaque(false);
		add(createButton(CMD_ZOOMOUT, "-"));
		combo = new JComboBox<String>();
		for (String label : MODES.keySet()) {
			combo.addItem(label);
		}
		for (String percentage : PERCENTAGES) {
			combo.addItem(percentage);
		}
		// Editable, so any percentage can be typed, and setScale can show values that are not in
		// the list.
		combo.setEditable(true);
		// Set before the listener is added, so this initial choice reports nothing.
		combo.setSelectedItem("100%");
		combo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// updating suppresses reports caused by setScale. Only comboBoxChanged counts, so
				// a typed entry, which also fires comboBoxEdited, is reported once.
				if (!updating && "comboBoxChanged".equals(e.getActionCommand())) {
					fireAction(CMD_ZOOM);
				}
			}
		});
		add(combo);
		add(createButton(CMD_ZOOMIN, "+"));
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	protected JButton createButton(final String command, String text) {
		JButton button = new JButton(text);
		button.setName(command);
		button.setActionCommand(command);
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
		for (ActionListener listener : new ArrayList<ActionListener>(listeners)) {
			listener.actionPerformed(event);
		}
	}

	public JButton getButton(String command) {
		return buttons.get(command);
	}

	public JComboBox<String> getCombo() {
		return combo;
	}

	/**
	 * @return the scale of the chosen or typed percentage (1.0 for 100%), or a value &lt;= 0 if
	 *         the entry is no percentage
	 */
	public double getSelectedScale() {
		Object item = combo.getSelectedItem();
		if (item == null) {
			return -1;
		}
		String text = item.toString().trim();
		// The "%" is optional: "150", "150%" and " 150 % " all give 1.5.
		if (text.endsWith("%")) {
			text = text.substring(0, text.length() - 1).trim();
		}
		try {
			// A mode label such as "Fit page" gives -1. "0%" gives 0.0, which also counts as no
			// percentage.
			return Double.parseDouble(text) / 100;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * @return the fit mode chosen, or <code>null</code> if a percentage is chosen
	 */
	public EnumZoom getSelectedZoom() {
		Object item = combo.getSelectedItem();
		// The match is exact, so a typed "Fit page" counts as the mode, while "fit page" is
		// treated as a failed percentage.
		return item == null ? null : MODES.get(item.toString());
	}

	public void removeActionListener(ActionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Show <code>scale</code> as a percentage, without reporting a choice.
	 */
	public void setScale(double scale) {
		// The finally block resets the flag even if a listener throws.
		updating = true;
		try {
			// Rounds to whole percent: 1.25 gives "125%", 0.333 gives "33%". A value not in the
			// list is shown as typed text.
			combo.setSelectedItem(Math.round(scale * 100) + "%");
		} finally {
			updating = false;
		}
	}

}

/*
 * Wizard page for choosing which physical monitor belongs to the convertible. Each time the page
 * is shown it enumerates monitors into a combo, a placeholder first and then one numbered entry
 * per monitor. It also opens a large numbered overlay on each screen device so the user can match
 * numbers to screens, and the overlays close when the page is hidden. A selection is resolved to a
 * slice of a display device id that OK hands to the minder; a single monitor is selected
 * automatically.
 */
package de.obvara.pentablet.wintab.app.awt;

import de.obvara.os.win.platformsdk.WinerrorException;
import de.obvara.os.win.platformsdk.winuser.DeviceContext;
import de.obvara.os.win.platformsdk.winuser.Monitor;
import de.obvara.os.win.platformsdk.winuser.MultipleDisplayMonitors;
import de.obvara.pentablet.wintab.ConvertibleMinder;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.message.CommonMessages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class MonitorIdPage extends AbstractConvertibleConfiguratorPage {

	/**
	 * ancestorAdded fires whenever this card becomes visible, so monitors are re-read and overlays
	 * rebuilt on each visit.
	 */
	private AncestorListener ancestorListener = new AncestorListener() {

		@Override
		public void ancestorAdded(AncestorEvent event) {
			handleAncestorAdded();
		}

		@Override
		public void ancestorMoved(AncestorEvent event) {
		}

		@Override
		public void ancestorRemoved(AncestorEvent event) {
			// nothing to do
		}
	};
	private JLabel guidanceLabel;
	private JComboBox<String> numberCombo;
	private String monitorId;
	/**
	 * Device names in enumeration order; entry i sits at combo index i + 1, behind the
	 * placeholder.
	 */
	private List<String> names;

	public MonitorIdPage() {
		super();
		this.guidanceLabel = new JLabel();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		add(guidanceLabel, constraints);
		JPanel panel = new JPanel();
		JLabel numberLabel = new JLabel();
		numberLabel.setText(PACKAGE.Msg.getString("MonitorIdPage.numberLabel.text")); //$NON-NLS-1$
		panel.add(numberLabel);
		numberCombo = new JComboBox<>();
		// Widens the combo to at least the label's preferred width while keeping its own height.
		Dimension size = numberCombo.getPreferredSize();
		int width = Math.max(size.width, numberLabel.getPreferredSize().width);
		numberCombo.setPreferredSize(new Dimension(width, size.height));
		numberCombo.addActionListener((e) -> handleAction());
		panel.add(numberCombo);
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.insets = new Insets(BORDER_WIDTH, 0, 0, 0);
		constraints.weightx = 1;
		add(panel, constraints);
		addAncestorListener(ancestorListener);
	}

	@Override
	public void configureConvertibleMinder(ConvertibleMinder minder) {
		minder.setMonitorId(monitorId);
	}

	protected void handleAction() {
		int index = numberCombo.getSelectedIndex();
		// Index 0 is the placeholder and -1 means no selection; both clear the id and mark the
		// page incomplete.
		if (index <= 0) {
			monitorId = null;
			setComplete(false);
		} else {
			try {
				String name = names.get(index - 1);
				// Keeps the seven characters at indexes 8 to 14 of device 0 under that monitor
				// name; if the lookup throws, the previous id and completeness stay unchanged.
				monitorId = DeviceContext.enumDisplayDevices(name, 0).getDeviceId().substring(8, 15);
				setComplete(true);
			} catch (WinerrorException e) {
				PACKAGE.Log.severe(e.getMessage(), e);
				RequestConfirmation.requestAcknowledge(null, CommonMessages.ErrorTitle,
						PACKAGE.Msg.getMessage("MonitorIdPage.errorDetectingMonitors"), 30);
			}
		}
	}

	protected void handleAncestorAdded() {
		updateComponents();
		// we add frames that point to the respective monitor displaying its number
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = env.getScreenDevices();
		for (int i = 0; i < devices.length; i++) {
			GraphicsDevice device = devices[i];
			GraphicsConfiguration conf = device.getDefaultConfiguration();
			JFrame frame = new JFrame(conf);
			frame.setAlwaysOnTop(true);
			frame.setType(Window.Type.UTILITY);
			frame.setUndecorated(true);
			JLabel label = new JLabel();
			// Padding is 20 pixels top and bottom and 80 at the sides; the digit uses ten times
			// the default label font size, e.g. 12 becomes 120.
			label.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH, 4 * BORDER_WIDTH, BORDER_WIDTH, 4 * BORDER_WIDTH));
			Font labelFont = label.getFont();
			label.setFont(
					new Font(labelFont.getFamily(), labelFont.getStyle(), 10 * labelFont.getSize()));
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setVerticalAlignment(SwingConstants.CENTER);
			label.setText(String.valueOf(i + 1));
			frame.add(label);
			// Each overlay registers its own listener that disposes it when the page is hidden or
			// removed; new listeners are added on every visit.
			addAncestorListener(new AncestorListener() {

				@Override
				public void ancestorAdded(AncestorEvent event) {
					// nothing to do
				}

				@Override
				public void ancestorMoved(AncestorEvent event) {
					// nothing to do
				}

				@Override
				public void ancestorRemoved(AncestorEvent event) {
					frame.dispose();
				}
			});
			frame.pack();
			Rectangle bounds = conf.getBounds();
			// Places the overlay 20 pixels in from the top-left corner of that screen's bounds.
			frame.setLocation(bounds.x + BORDER_WIDTH, bounds.y + BORDER_WIDTH);
			frame.setVisible(true);
		}
	}

	/**
	 * Rebuilds the combo and names from scratch, so a changed monitor set shows on each visit.
	 */
	protected void updateComponents() {
		numberCombo.removeAllItems();
		numberCombo.addItem(PACKAGE.Msg.getString("MonitorIdPage.numberCombo.initialSelection")); //$NON-NLS-1$
		names = new ArrayList<>();
		MultipleDisplayMonitors.MonitorenumprocAdapter monitorEnumProc = new MultipleDisplayMonitors.MonitorenumprocAdapter() {
			public boolean invoke(Monitor monitor) {
				try {
					names.add(monitor.getInfo().getDevice());
					// Item text is the item count before adding: the placeholder makes it 1 for
					// the first monitor and 2 for the second.
					numberCombo.addItem(String.valueOf(numberCombo.getItemCount()));
					return true;
				} catch (WinerrorException e) {
					PACKAGE.Log.severe(e.getMessage(), e);
					RequestConfirmation.requestAcknowledge(null, CommonMessages.ErrorTitle,
							PACKAGE.Msg.getMessage("MonitorIdPage.errorDetectingMonitors"), 30);
					// After a failed monitor query the callback returns false, and the entries
					// added so far are kept.
					return false;
				}
			}
		};
		try {
			MultipleDisplayMonitors.enumDisplayMonitors(monitorEnumProc);
		} catch (WinerrorException e) {
			PACKAGE.Log.severe(e.getMessage(), e);
			RequestConfirmation.requestAcknowledge(null, CommonMessages.ErrorTitle,
					PACKAGE.Msg.getMessage("MonitorIdPage.errorDetectingMonitors"), 30);
		}
		// With one monitor, selecting index 1 runs handleAction for it and the combo is locked;
		// with none or several the user must pick, and with none the page cannot complete.
		if (names.size() == 1) {
			guidanceLabel.setText(PACKAGE.Msg.getString("MonitorIdPage.guidanceLabel.textSingle"));
			numberCombo.setEnabled(false);
			numberCombo.setSelectedIndex(1);
			setComplete(true);
		} else {
			guidanceLabel.setText(PACKAGE.Msg.getString("MonitorIdPage.guidanceLabel.textMultiple"));
			numberCombo.setEnabled(true);
		}
	}
}

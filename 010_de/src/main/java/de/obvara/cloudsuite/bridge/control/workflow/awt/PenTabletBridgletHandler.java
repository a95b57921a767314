/*
 * Shows a pen tablet capture panel in an always-on-top frame with OK and Cancel buttons, and turns
 * the user's choice into the bridglet's outcome. OK takes the panel's current signature time
 * series, serializes it with SignatureTimeSeriesBdbSerializer and finishes the bridglet with the
 * text as US-ASCII bytes. Cancel, or OK with nothing captured, cancels the bridglet, and an
 * IOException during serialization fails it. Frame preferences are kept under a node path built
 * from the class name.
 */
package de.obvara.cloudsuite.bridge.control.workflow.awt;

import de.obvara.cloudsuite.bridge.control.common.awt.CloudSuiteBridgletHandler;
import de.obvara.cloudsuite.bridge.control.workflow.PenTabletBridglet;
import de.obvara.cloudsuite.ui.workflow.PenTabletServicePanel;
import de.obvara.pentablet.timeseries.SignatureTimeSeries;
import de.obvara.pentablet.timeseries.serialize.SignatureTimeSeriesBdbSerializer;
import de.obvara.swing.common.SwingTools;
import de.obvara.swing.control.GlowButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PenTabletBridgletHandler
		extends
		CloudSuiteBridgletHandler<PenTabletBridglet> {

	/**
	 * Resolves to "ui/" plus the fully qualified class name plus "/frame", so each handler class
	 * has its own preferences node.
	 */
	private static final String PREFERENCES_NODE_PATH = "ui/"
			+ PenTabletBridgletHandler.class.getName() + "/frame";

	@Override
	protected void configureFrame(PenTabletBridglet bridglet, JFrame frame) {
		super.configureFrame(bridglet, frame);
		// Keeps the capture window above other windows while the user signs.
		frame.setAlwaysOnTop(true);
	}

	@Override
	protected void createComponent(
			final PenTabletBridglet bridglet,
			JFrame frame) {
		final PenTabletServicePanel videoServicePanel = new PenTabletServicePanel();
		frame.add(videoServicePanel);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		JButton saveButton = new GlowButton();
		saveButton.setIcon(SwingTools.getIcon("icons/ok", getClass(), null));
		saveButton.addActionListener(event -> {
			SignatureTimeSeries timeSeries = videoServicePanel.getCurrentTimeSeries();
			// With no time series captured, OK behaves exactly like Cancel.
			if (timeSeries == null) {
				bridglet.cancel(false);
				return;
			}
			try {
				SignatureTimeSeriesBdbSerializer serializer = new SignatureTimeSeriesBdbSerializer();
				String result = serializer.serializeTimeSeries(timeSeries);
				bridglet.finishWithResult(result.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
			}
			catch (IOException e) {
				bridglet.fail(e);
			}
		});
		buttonPanel.add(saveButton);
		JButton cancelButton = new GlowButton();
		cancelButton
				.setIcon(SwingTools.getIcon("icons/cancel", getClass(), null));
		cancelButton.addActionListener(event -> {
			bridglet.cancel(false);
		});
		buttonPanel.add(cancelButton);
		// The button row sits at the bottom of the frame, below the capture panel.
		frame.add(buttonPanel, BorderLayout.SOUTH);
	}

	@Override
	protected String getPreferencesNodePath() {
		return PREFERENCES_NODE_PATH;
	}
}

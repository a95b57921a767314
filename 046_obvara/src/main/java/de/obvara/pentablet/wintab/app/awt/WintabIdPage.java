/*
 * Wizard page that runs the minder's Wintab id detection each time the page is shown, reporting
 * progress in a colored status label and offering a retry button when nothing is found. A detected
 * id marks the page complete and is handed to the minder on OK.
 */
package de.obvara.pentablet.wintab.app.awt;

import de.obvara.pentablet.wintab.ConvertibleMinder;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.ui.Toolkit;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class WintabIdPage extends AbstractConvertibleConfiguratorPage {

	/**
	 * Each time the page becomes visible, detection starts anew, so returning to the page detects
	 * again.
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
		}
	};
	private ConvertibleMinder convertibleMinder;
	private JButton restartButton;
	private JLabel activeLabel;
	private String wintabId;

	public WintabIdPage() {
		super();
		// Same bean name as the configurator's lookup; detection runs on this instance.
		this.convertibleMinder = BeanContainer.get()
				.lookupBean("convertibleMinder", ConvertibleMinder.class);
		JLabel guidanceLabel = new JLabel();
		guidanceLabel.setText(PACKAGE.Msg.getString("WintabIdPage.guidanceLabel.text"));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		add(guidanceLabel, constraints);
		this.activeLabel = new JLabel();
		Font font = activeLabel.getFont();
		// Status text is one and a half times the default size, e.g. 12 becomes 18.
		activeLabel.setFont(font.deriveFont(1.5f * font.getSize()));
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.insets = new Insets(BORDER_WIDTH, 0, 0, 0);
		constraints.weightx = 1;
		add(activeLabel, constraints);
		this.restartButton = new JButton();
		restartButton.setText(PACKAGE.Msg.getString("WintabIdPage.restartButton.text"));
		restartButton.addActionListener((e) -> startDetection());
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.insets = new Insets(BORDER_WIDTH, 0, 0, 0);
		constraints.weightx = 1;
		add(restartButton, constraints);
		addAncestorListener(ancestorListener);
	}

	@Override
	public void configureConvertibleMinder(ConvertibleMinder minder) {
		minder.setWintabId(wintabId);
	}

	protected void handleAncestorAdded() {
		startDetection();
	}

	/**
	 * Hides retry and shows the red active text first, then passes detection to invokeLater, so
	 * the status change is made before detection runs.
	 */
	protected void startDetection() {
		restartButton.setVisible(false);
		activeLabel.setForeground(Color.RED);
		activeLabel.setText(PACKAGE.Msg.getString("WintabIdPage.activeLabel.textActive"));
		Toolkit.get().invokeLater(() -> {
			String detectedId = convertibleMinder.detectWintabId();
			// Null means nothing was detected: retry reappears with the incomplete text, and
			// wintabId and completeness keep their earlier values.
			if (detectedId == null) {
				restartButton.setVisible(true);
				activeLabel.setForeground(Color.BLUE.darker());
				activeLabel.setText(PACKAGE.Msg.getString("WintabIdPage.activeLabel.textIncomplete"));
			} else {
				wintabId = detectedId;
				activeLabel.setForeground(Color.GREEN.darker());
				activeLabel.setText(PACKAGE.Msg.getString("WintabIdPage.activeLabel.textDone"));
				// Completeness is never reset here, so a later failed retry keeps an earlier
				// success together with its id.
				setComplete(true);
			}
		});
	}

}

/*
 * Base Swing panel for artifact views; getBaseFont hands subclasses the current look-and-feel
 * label font.
 */
package de.obvara.cloudsuite.ui.component;

import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class AbstractDeviceArtifactPanel extends JPanel {

	public AbstractDeviceArtifactPanel() {
		super();
	}

	public Font getBaseFont() {
		return UIManager.getFont("Label.font");
	}
}

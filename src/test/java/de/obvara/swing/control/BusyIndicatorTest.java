package de.obvara.swing.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Needs a display (CI runs Xvfb).
 */
class BusyIndicatorTest {

	@Test
	void busyIndicatorCoversThePanelAndGivesTheGlassPaneBack() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			JPanel panel = new JPanel();
			frame.add(panel);
			frame.setSize(300, 200);
			frame.setVisible(true);
			try {
				Component before = frame.getGlassPane();
				BusyIndicator.showMessage(panel, "Working");
				BusyIndicator indicator = assertInstanceOf(BusyIndicator.class,
						frame.getGlassPane());
				assertTrue(indicator.isVisible());
				assertEquals("Working", indicator.getMessage());
				// a second message goes to the same indicator
				BusyIndicator.showProgress(panel, "step", 3, 0, 0, 10);
				assertSame(indicator, frame.getGlassPane());
				assertEquals(3, indicator.getProgressBarModel().getValue());

				BusyIndicator.dispose(panel);
				assertSame(before, frame.getGlassPane());
				assertTrue(indicator.isDisposed());
			} finally {
				frame.dispose();
			}
		});
	}
}

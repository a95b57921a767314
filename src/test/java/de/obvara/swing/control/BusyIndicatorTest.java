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
			try {
				Component before = frame.getGlassPane();
				BusyIndicator.showMessage(panel, "Working");
				BusyIndicator indicator = assertInstanceOf(BusyIndicator.class,
						frame.getGlassPane());
				// the window opening after it tells the panel's hierarchy listener, which sets the
				// indicator as glass pane again: it stays (and its timer runs)
				frame.setVisible(true);
				assertSame(indicator, frame.getGlassPane());
				assertTrue(indicator.isShowing());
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

	@Test
	void disposedMiddleOverlayHandsOverToThePaneBelowIt() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			JPanel panel = new JPanel();
			frame.add(panel);
			Component before = frame.getGlassPane();
			GlassPaneComponent bottom = new GlassPaneComponent(panel);
			GlassPaneComponent middle = new GlassPaneComponent(panel);
			GlassPaneComponent top = new GlassPaneComponent(panel);
			bottom.overlay();
			middle.overlay();
			top.overlay();
			middle.dispose();
			top.dispose();
			assertSame(bottom, frame.getGlassPane());
			bottom.dispose();
			assertSame(before, frame.getGlassPane());
			frame.dispose();
		});
	}

	@Test
	void busyIndicatorStartsAgainWhenItsWindowIsShownAgain() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			JPanel panel = new JPanel();
			frame.add(panel);
			frame.setSize(300, 200);
			try {
				BusyIndicator.showMessage(panel, "Working");
				frame.setVisible(true);
				frame.dispose();
				// shown again, the indicator schedules its repaints again
				frame.setVisible(true);
				assertTrue(frame.getGlassPane().isShowing());
			} finally {
				BusyIndicator.dispose(panel);
				frame.dispose();
			}
		});
	}
}

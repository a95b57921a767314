package de.obvara.tools.activity.awt;

import de.obvara.tools.activity.RequestConfirmation;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The user of the message boxes ({@link RequestConfirmationHandler}) in a program that a test runs
 * in its JVM: {@link #answer()} starts a thread that answers each box that shows with the option it
 * preselects, as a user who reads the message and agrees would, and prints
 * "message box &lt;title&gt;: &lt;text&gt; [&lt;button&gt;]... -&gt; &lt;option&gt;". A probe that answers a box itself
 * holds the user first ({@link #hold(boolean)}).
 */
public class MessageBoxes {

	/**
	 * Set once by answer(); non-null makes later calls of answer() return at once.
	 */
	private static Thread user;

	/**
	 * Volatile because test threads set it while the answering thread reads it.
	 */
	private static volatile boolean held;

	/**
	 * Starts answering the boxes that show from now on (and those showing), once per JVM.
	 */
	public static synchronized void answer() {
		if (user != null) {
			return;
		}
		// Checks every 100 ms; any exception ends the thread after printing, and no box is
		// answered after that.
		user = new Thread(() -> {
			try {
				while (true) {
					Thread.sleep(100);
					// A box that shows while held is left to the probe; it is answered only if
					// still showing after the hold ends.
					if (!held) {
						JDialog box = find(null);
						if (box != null) {
							String text = text(box);
							// The preselected option must equal a button text, else press throws
							// and answering stops for good.
							String option = String.valueOf(pane(box).getInitialValue());
							press(box, option);
							System.out.println("message box " + text + " -> " + option);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}, "message box user");
		// A daemon thread, so its endless loop does not keep the JVM alive.
		user.setDaemon(true);
		user.start();
	}

	/**
	 * Holds (<code>true</code>) or resumes the answering of {@link #answer()}.
	 */
	public static void hold(boolean hold) {
		held = hold;
	}

	/**
	 * The box titled <code>title</code> (any box for <code>null</code>) that shows, null if none.
	 */
	public static JDialog find(String title) throws Exception {
		AtomicReference<JDialog> found = new AtomicReference<>();
		// The window list and its state are read on the event dispatch thread; if several boxes
		// match, the last one listed wins.
		EventQueue.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && pane((JDialog) window) != null
						&& (title == null || title.equals(((JDialog) window).getTitle()))) {
					found.set((JDialog) window);
				}
			}
		});
		return found.get();
	}

	/**
	 * The box titled <code>title</code> once it shows.
	 */
	public static JDialog waitFor(String title) throws Exception {
		// Up to 300 tries at 100 ms, about 30 seconds, before failing.
		for (int i = 0; i < 300; i++) {
			JDialog box = find(title);
			if (box != null) {
				return box;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no message box " + title);
	}

	/**
	 * "&lt;title&gt;: &lt;message&gt;" of <code>box</code>, and the toggle, its buttons in brackets.
	 */
	public static String text(JDialog box) throws Exception {
		List<String> texts = new ArrayList<>();
		EventQueue.invokeAndWait(() -> collect(pane(box), texts));
		return box.getTitle() + ": " + String.join(" ", texts);
	}

	/**
	 * Presses the button <code>label</code> of <code>box</code>.
	 */
	public static void press(JDialog box, String label) throws Exception {
		// Runs on the event dispatch thread; an exception thrown here reaches the caller wrapped
		// by invokeAndWait.
		EventQueue.invokeAndWait(() -> {
			List<AbstractButton> buttons = new ArrayList<>();
			buttons(pane(box), buttons);
			for (AbstractButton button : buttons) {
				if (label.equals(button.getText())) {
					button.doClick();
					return;
				}
			}
			throw new IllegalStateException("no button " + label);
		});
	}

	/**
	 * The option pane of <code>box</code> if it is a box of a {@link RequestConfirmation} (its
	 * buttons are options of it), else null.
	 */
	static JOptionPane pane(JDialog box) {
		// The option pane must be the first component of the content pane; an empty content pane
		// means no box.
		Component content = box.getContentPane().getComponentCount() == 0 ? null
				: box.getContentPane().getComponent(0);
		// Panes without explicit options, which show default buttons, are not taken for boxes.
		if (!(content instanceof JOptionPane) || ((JOptionPane) content).getOptions() == null) {
			return null;
		}
		List<String> labels = new ArrayList<>();
		// Every option must be one of the yes, no, cancel or OK labels, so other dialogs are left
		// alone.
		for (int option : RequestConfirmation.OPTIONS_YES_NO_CANCEL) {
			labels.add(RequestConfirmation.getOptionLabel(option).getString());
		}
		labels.add(RequestConfirmation.getOptionLabel(RequestConfirmation.OPTION_OK).getString());
		for (Object option : ((JOptionPane) content).getOptions()) {
			if (!labels.contains(option)) {
				return null;
			}
		}
		return (JOptionPane) content;
	}

	static void collect(Component component, List<String> texts) {
		// Labels without text are skipped; buttons, the toggle among them, are bracketed and not
		// searched further.
		if (component instanceof JLabel && ((JLabel) component).getText() != null) {
			texts.add(((JLabel) component).getText());
		} else if (component instanceof AbstractButton) {
			texts.add("[" + ((AbstractButton) component).getText() + "]");
		} else if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				collect(child, texts);
			}
		}
	}

	static void buttons(Component component, List<AbstractButton> buttons) {
		if (component instanceof AbstractButton) {
			buttons.add((AbstractButton) component);
		} else if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				buttons(child, buttons);
			}
		}
	}
}

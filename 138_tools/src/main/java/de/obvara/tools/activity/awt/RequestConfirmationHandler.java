package de.obvara.tools.activity.awt;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.Requester;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.ui.Toolkit;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Presents a {@link RequestConfirmation} as a Swing message box: its title,
 * message, the icon of its severity, a button for each option (the default
 * option preselected) and the toggle as a check box. The box is modal if the
 * request is modal or blocks the caller. The chosen option answers the
 * request; closing the box cancels it, so that a blocking caller gets its
 * cancel option. A request that does not block never holds its caller. In
 * silent mode ({@link Toolkit#isSilent()}) the request is answered with its
 * default option without a box.
 */
public class RequestConfirmationHandler extends AWTActivityHandler {

	/**
	 * The characters of a message line before it is wrapped.
	 */
	private static final int LINE_LENGTH = 80;

	public RequestConfirmationHandler() {
		super();
	}

	@Override
	protected <R> void basicActivityEnter(IActivity<R> activity) {
		// Only RequestConfirmation may reach this handler. Any other type throws here, and the
		// base class fails the activity.
		final RequestConfirmation<?> request = (RequestConfirmation<?>) activity;
		if (Toolkit.get().isSilent()) {
			request.answerDefault();
			return;
		}
		final int[] options = request.getOptions();
		final String[] labels = new String[options.length];
		String defaultLabel = null;
		// If the default option is not among the options, defaultLabel stays null and no button is
		// preselected.
		for (int i = 0; i < options.length; i++) {
			labels[i] = RequestConfirmation.getOptionLabel(options[i]).getString();
			if (options[i] == request.getDefaultOption()) {
				defaultLabel = labels[i];
			}
		}
		Object message = getString(request.getMessage());
		final JCheckBox toggle;
		if (request.getToggleMessage() == null) {
			toggle = null;
		} else {
			toggle = new JCheckBox(request.getToggleMessage().getString(),
					request.isToggleState());
			// The check box is shown below the message text.
			message = new Object[] { message, toggle };
		}
		// With custom labels, the value property carries the chosen label string.
		JOptionPane pane = new JOptionPane(message,
				getMessageType(request.getSeverity()),
				JOptionPane.DEFAULT_OPTION, null, labels, defaultLabel) {
			@Override
			public int getMaxCharactersPerLineCount() {
				return LINE_LENGTH;
			}
		};
		final JDialog dialog = pane.createDialog(null,
				getString(request.getTitle()));
		// A caller waiting for the answer needs a modal box.
		dialog.setModal(request.isModal() || request.isBlock());
		// a button (or closing the box) sets the value and hides the box
		pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY,
				(PropertyChangeEvent event) -> {
					if (toggle != null) {
						// The toggle is stored before answering, so code reacting to the answer
						// sees the new state.
						request.setToggleState(toggle.isSelected());
					}
					for (int i = 0; i < labels.length; i++) {
						// Answers are matched by label. With duplicate labels, the first option
						// wins.
						if (labels[i].equals(event.getNewValue())) {
							request.answer(options[i]);
							return;
						}
					}
					// Any value that is not a label, such as the one set on closing the box,
					// cancels.
					request.cancel(false);
				});
		activity.addTaskCallback(new TaskCallbackAdapter<R>() {
			@Override
			protected void onFinally() {
				// Disposes the box however the request ends, including when it is answered or
				// cancelled elsewhere, and does so on the event thread.
				EventQueue.invokeLater(dialog::dispose);
			}
		});
		Runnable show = () -> {
			// A request done before the queued show runs (e.g. cancelled) gets no box.
			if (!request.isDone()) {
				dialog.setVisible(true);
			}
		};
		if (request.isBlock()) {
			// This runs on the event thread, and a modal setVisible returns only when the box
			// closes.
			show.run();
		} else {
			// a modal box shown at once would hold a caller in this thread
			EventQueue.invokeLater(show);
		}
	}

	/**
	 * The message type of {@link JOptionPane} (its icon) for
	 * <code>severity</code>.
	 */
	protected int getMessageType(int severity) {
		// E.g. 25 maps to a warning and 5 to information.
		if (severity >= Requester.SEVERITY_ERROR) {
			return JOptionPane.ERROR_MESSAGE;
		}
		if (severity >= Requester.SEVERITY_WARNING) {
			return JOptionPane.WARNING_MESSAGE;
		}
		return JOptionPane.INFORMATION_MESSAGE;
	}

	protected String getString(IMessage message) {
		// A missing message is shown as empty text.
		return message == null ? "" : message.getString(); //$NON-NLS-1$
	}
}

package de.obvara.swing.dialog;

import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;

import java.awt.BorderLayout;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Asks for a PIN in a modal Swing dialog, as password provider for card and security
 * applications. Title and message come from the request (as a prompter) or the defaults of this
 * package.
 */
public class ExtendedPINDialog implements IPasswordProvider, IPrompter {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final Window owner;

	private IMessage title;

	private IMessage message;

	/**
	 * @param owner
	 *            The window the dialog belongs to, or null.
	 */
	public ExtendedPINDialog(Window owner) {
		super();
		this.owner = owner;
	}

	@Override
	public IMessage getMessage() {
		if (message == null) {
			return Msg.getMessage("ExtendedPINDialog.message"); //$NON-NLS-1$
		}
		return message;
	}

	/**
	 * Shows the dialog (on the event thread, waiting for it) and returns the PIN entered, or null
	 * when the dialog was cancelled.
	 */
	@Override
	public Secret getPassword() {
		// An array, so the anonymous runnable can hand its result back.
		final Secret[] result = new Secret[1];
		Runnable dialog = new Runnable() {
			@Override
			public void run() {
				result[0] = showDialog();
			}
		};
		// On the event thread invokeAndWait would throw an Error, so the dialog runs directly.
		if (SwingUtilities.isEventDispatchThread()) {
			dialog.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(dialog);
			} catch (InterruptedException e) {
				// The interrupt status is restored, and an interrupted wait counts as cancelled.
				Thread.currentThread().interrupt();
				return null;
			} catch (InvocationTargetException e) {
				// An exception from the dialog itself is rethrown unchecked with its cause.
				throw new IllegalStateException(e.getTargetException());
			}
		}
		return result[0];
	}

	@Override
	public IMessage getTitle() {
		if (title == null) {
			return Msg.getMessage("ExtendedPINDialog.title"); //$NON-NLS-1$
		}
		return title;
	}

	@Override
	public void setMessage(IMessage message) {
		this.message = message;
	}

	@Override
	public void setTitle(IMessage title) {
		this.title = title;
	}

	/**
	 * Runs on the event thread and builds, shows and disposes a new dialog on every call.
	 */
	protected Secret showDialog() {
		JPasswordField field = new JPasswordField(20);
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.add(new JLabel(getMessage().getString()), BorderLayout.NORTH);
		panel.add(field, BorderLayout.CENTER);
		JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
		javax.swing.JDialog dialog = pane.createDialog(owner, getTitle()
				.getString());
		// the PIN field gets the focus when the dialog opens
		dialog.addWindowFocusListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowGainedFocus(java.awt.event.WindowEvent e) {
				field.requestFocusInWindow();
			}
		});
		// Modal, so this blocks until the dialog closes; dispose then frees its native resources.
		dialog.setVisible(true);
		dialog.dispose();
		Object selected = pane.getValue();
		char[] pin = field.getPassword();
		try {
			// Anything but the OK button, including closing the window or pressing escape, returns
			// null.
			if (!(selected instanceof Integer)
					|| ((Integer) selected).intValue() != JOptionPane.OK_OPTION) {
				return null;
			}
			return Secret.hide(pin);
		} finally {
			// getPassword gives a copy of the entry, and that copy is zeroed in every case, also
			// after Secret.hide has taken it.
			Arrays.fill(pin, '\0');
		}
	}
}

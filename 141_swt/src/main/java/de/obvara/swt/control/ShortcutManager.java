package de.obvara.swt.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * Watches the key presses of a display and selects the registered {@link Shortcut} whose
 * accelerator matches. There is one manager per display.
 */
public class ShortcutManager {

	/**
	 * Guarded by synchronizing on the map itself. The constructor registers each new manager here,
	 * so there is one manager per display.
	 */
	private static final Map<Display, ShortcutManager> MANAGERS = new WeakHashMap<Display, ShortcutManager>();

	/**
	 * @param context
	 *            a display or a widget
	 * @return the manager of the display of <code>context</code> (created if there is none)
	 */
	public static ShortcutManager get(Object context) {
		Display display;
		if (context instanceof Display) {
			display = (Display) context;
		} else if (context instanceof Widget) {
			display = ((Widget) context).getDisplay();
		} else {
			// Any other context, null included, falls back to the display of the calling thread.
			// Display.getCurrent() gives null when the caller is not a UI thread.
			display = Display.getCurrent();
		}
		synchronized (MANAGERS) {
			ShortcutManager manager = MANAGERS.get(display);
			if (manager == null) {
				// The constructor puts the new manager into MANAGERS. The lock is reentrant, so
				// taking it again there does not block.
				manager = new ShortcutManager(display);
			}
			return manager;
		}
	}

	private final Display display;

	private final Listener keyListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			onKey(event);
		}
	};

	private final List<Shortcut> shortcuts = new ArrayList<Shortcut>();

	public ShortcutManager(Display display) {
		super();
		this.display = display;
		synchronized (MANAGERS) {
			MANAGERS.put(display, this);
		}
		display.addFilter(SWT.KeyDown, keyListener);
	}

	/**
	 * @return the accelerator of a key event: modifiers and the (upper case) key
	 */
	public static int getAccelerator(Event event) {
		int key = event.keyCode;
		// Only keys in the char range are upper-cased, so Ctrl+a and Ctrl+A both give SWT.CTRL |
		// 'A'. Special keys carry SWT.KEYCODE_BIT, lie above 0xFFFF and stay as they are.
		if (key > 0 && key < 0x10000) {
			key = Character.toUpperCase((char) key);
		}
		return (event.stateMask & SWT.MODIFIER_MASK) | key;
	}

	public Display getDisplay() {
		return display;
	}

	public synchronized List<Shortcut> getShortcuts() {
		return new ArrayList<Shortcut>(shortcuts);
	}

	protected void onKey(Event event) {
		int accelerator = getAccelerator(event);
		// Iterates over a copy, so select() may register or unregister shortcuts. Only the first
		// match is selected.
		for (Shortcut shortcut : getShortcuts()) {
			if (shortcut.getAccelerator() == accelerator) {
				// Stops the key from reaching the focus control as well.
				event.doit = false;
				shortcut.select();
				return;
			}
		}
	}

	synchronized void register(Shortcut shortcut) {
		if (!shortcuts.contains(shortcut)) {
			shortcuts.add(shortcut);
		}
	}

	synchronized void unregister(Shortcut shortcut) {
		shortcuts.remove(shortcut);
	}

}

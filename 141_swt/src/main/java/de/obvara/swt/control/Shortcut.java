package de.obvara.swt.control;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.SelectionEvent;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.swt.SWT;

/**
 * A keyboard shortcut (such as "Ctrl+S") registered with a {@link ShortcutManager}; pressing
 * the keys sends a {@link SelectionEvent} to its listeners, disposing it a {@link DestroyedEvent}.
 * A shortcut can be linked to the object it triggers ({@link #set(IAttributeSupport, Shortcut)}).
 */
public class Shortcut implements INotificationSupport, IAttributeSupport {

	/**
	 * The class object as key cannot collide with string attribute keys.
	 */
	private static final Object ATTR_SHORTCUT = Shortcut.class;

	/**
	 * Links of objects without attribute support.
	 */
	private static final Map<Object, Shortcut> LINKS = new WeakHashMap<Object, Shortcut>();

	/**
	 * @return the shortcut linked to <code>target</code>, <code>null</code> for none
	 */
	public static Shortcut get(Object target) {
		if (target instanceof IAttributeSupport) {
			return (Shortcut) ((IAttributeSupport) target).getAttribute(ATTR_SHORTCUT);
		}
		// WeakHashMap is not thread-safe. Entries vanish once the target is collected.
		synchronized (LINKS) {
			return LINKS.get(target);
		}
	}

	/**
	 * @return the SWT accelerator of <code>shortcut</code> (such as "Ctrl+Shift+F4")
	 * @throws IllegalArgumentException
	 *             for an unknown key name
	 */
	public static int parseAccelerator(String shortcut) {
		int accelerator = 0;
		// Splits on "+" with any surrounding whitespace: " Ctrl + S " gives "Ctrl" and "S".
		String[] parts = shortcut.trim().split("\\s*\\+\\s*");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			String name = part.toLowerCase();
			// Every part but the last must be a modifier. The last counts as one only in a
			// multi-part shortcut with a modifier name longer than one character, so "Ctrl+Shift"
			// gives MOD1|MOD2 with no key while a lone "Shift" is parsed as a key and rejected.
			// Example: "Ctrl+Shift+F4" gives MOD1|MOD2|F4.
			if (i < parts.length - 1 || parts.length > 1 && part.length() > 1
					&& isModifier(name)) {
				if (name.equals("ctrl") || name.equals("control") || name.equals("mod1")) {
					accelerator |= SWT.MOD1;
				} else if (name.equals("shift") || name.equals("mod2")) {
					accelerator |= SWT.MOD2;
				} else if (name.equals("alt") || name.equals("mod3")) {
					accelerator |= SWT.MOD3;
				} else if (name.equals("cmd") || name.equals("command") || name.equals("meta")) {
					accelerator |= SWT.COMMAND;
				} else {
					// Reached for a non-last part that is not a known modifier, or a last part
					// starting with "mod" that is not listed, such as "mod4".
					throw new IllegalArgumentException("unknown modifier '" + part + "'");
				}
				continue;
			}
			accelerator |= parseKey(part);
		}
		return accelerator;
	}

	private static boolean isModifier(String name) {
		return name.equals("ctrl") || name.equals("control") || name.equals("shift")
				|| name.equals("alt") || name.equals("cmd") || name.equals("command")
				|| name.equals("meta") || name.startsWith("mod");
	}

	private static int parseKey(String key) {
		if (key.length() == 1) {
			// A single character is uppercased: "s" gives 'S'.
			return Character.toUpperCase(key.charAt(0));
		}
		String name = key.toLowerCase();
		if (name.matches("f([1-9]|1[0-9]|20)")) {
			// Relies on SWT.F1 to SWT.F20 being consecutive: "f4" gives SWT.F1 + 3.
			return SWT.F1 + Integer.parseInt(name.substring(1)) - 1;
		}
		switch (name) {
		case "del":
		case "delete":
			return SWT.DEL;
		case "esc":
		case "escape":
			return SWT.ESC;
		case "enter":
		case "return":
			return SWT.CR;
		case "tab":
			return SWT.TAB;
		case "space":
			return ' ';
		case "backspace":
			return SWT.BS;
		case "ins":
		case "insert":
			return SWT.INSERT;
		case "home":
			return SWT.HOME;
		case "end":
			return SWT.END;
		case "pgup":
		case "pageup":
			return SWT.PAGE_UP;
		case "pgdn":
		case "pagedown":
			return SWT.PAGE_DOWN;
		case "up":
			return SWT.ARROW_UP;
		case "down":
			return SWT.ARROW_DOWN;
		case "left":
			return SWT.ARROW_LEFT;
		case "right":
			return SWT.ARROW_RIGHT;
		default:
			throw new IllegalArgumentException("unknown key '" + key + "'");
		}
	}

	/**
	 * Link <code>shortcut</code> to <code>target</code> (<code>null</code> removes the link).
	 */
	public static void set(IAttributeSupport target, Shortcut shortcut) {
		// A null shortcut removes the link.
		if (shortcut == null) {
			target.removeAttribute(ATTR_SHORTCUT);
		} else {
			target.setAttribute(ATTR_SHORTCUT, shortcut);
		}
	}

	private int accelerator;

	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private boolean disposed;

	private final ShortcutManager manager;

	private String shortcut;

	public Shortcut(ShortcutManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Unregister the shortcut and tell the listeners.
	 */
	public void dispose() {
		// A second dispose does nothing and sends no second event.
		if (disposed) {
			return;
		}
		disposed = true;
		if (manager != null) {
			// Unregistered before the event so listeners already see it gone.
			manager.unregister(this);
		}
		dispatcher.triggerEvent(new DestroyedEvent(this));
	}

	/**
	 * @return the SWT accelerator (modifier mask and key)
	 */
	public int getAccelerator() {
		return accelerator;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public ShortcutManager getManager() {
		return manager;
	}

	/**
	 * @return the shortcut as written, such as "Ctrl+S"
	 */
	public String getShortcut() {
		return shortcut;
	}

	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Report that the keys were pressed.
	 */
	public void select() {
		// A disposed shortcut sends no more selection events.
		if (!disposed) {
			dispatcher.triggerEvent(new SelectionEvent(this));
		}
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	/**
	 * Set the keys, such as "Ctrl+S", and register with the manager.
	 * 
	 * @throws IllegalArgumentException
	 *             for an unknown key name
	 */
	public void setShortcut(String shortcut) {
		// Parsed first, so an unknown key throws before the text, accelerator or registration
		// change.
		this.accelerator = parseAccelerator(shortcut);
		this.shortcut = shortcut;
		if (manager != null) {
			manager.register(this);
		}
	}

}

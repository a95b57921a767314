/*
 * Wraps one AWT component of type T as an IComponent, so shared activity code can repaint it, set
 * its cursor and read its native window handle. The public redraw and cursor methods return at
 * once on a null component. Otherwise they pass the work to the protected basic hooks through
 * Toolkit.get().invokeNow, and subclasses override those hooks.
 */
package de.obvara.app.activity.awt;

import de.obvara.app.activity.common.CommonComponent;
import de.obvara.tools.ui.Toolkit;

import java.awt.Component;
import java.lang.reflect.Field;

public class AWTComponent<T extends Component> extends CommonComponent {

	private final T component;

	public AWTComponent(T component) {
		super();
		this.component = component;
	}

	protected void basicRedraw() {
		component.repaint();
	}

	/**
	 * Coordinates and the all flag are ignored, so the whole component is repainted each time.
	 */
	protected void basicRedraw(double x, double y, double width, double height,
			boolean all) {
		component.repaint(); // no clip
	}

	protected void basicSetCursor(String cursorType) {
		// override in subclasses as required
	}

	public void dispose() {
	}

	@Override
	public T getImpl() {
		return component;
	}

	/**
	 * Reads the private peer field of java.awt.Component by reflection, so the component must
	 * already have a peer. It then searches the peer's class and its superclasses for a declared
	 * field named hwnd and returns its long value. If no class below Object declares that field,
	 * the NoSuchFieldException is rethrown. Every reflective failure leaves wrapped in a
	 * RuntimeException.
	 */
	public long getWin32WindowHandle() {
		try {
			Field field = Component.class.getDeclaredField("peer");
			field.setAccessible(true);
			Object peer = field.get(component);
			Class<?> peerClass = peer.getClass();
			Field hwndField = null;
			while (true) {
				try {
					hwndField = peerClass.getDeclaredField("hwnd");
					break;
				} catch (final NoSuchFieldException e) {
					peerClass = peerClass.getSuperclass();
					if (peerClass == Object.class) {
						throw e;
					}
				}
			}
			hwndField.setAccessible(true);
			return hwndField.getLong(peer);
		} catch (final IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (final IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (final NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (final SecurityException e) {
			throw new RuntimeException(e);
		}
	}

	public final void redraw() {
		if (component == null) {
			return;
		}
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				basicRedraw();
			}
		});
	}

	public final void redraw(final double x, final double y,
			final double width, final double height, final boolean all) {
		if (component == null) {
			return;
		}
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				basicRedraw(x, y, width, height, all);
			}
		});
	}

	public void setCursor(final String cursorType) {
		if (component == null) {
			return;
		}
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				basicSetCursor(cursorType);
			}
		});
	}

}

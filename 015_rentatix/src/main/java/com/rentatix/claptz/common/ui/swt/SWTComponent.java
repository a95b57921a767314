/*
 * Wraps one SWT control so generic UI code can repaint it, change its cursor and dispose it
 * through the shared Toolkit. Each public action is passed to Toolkit.get().invokeNow, so it runs
 * synchronously on the display thread, or directly on the caller when no live display exists. The
 * public redraw and setCursor methods do nothing once the control is null or disposed, and
 * delegate to the protected basic methods, which subclasses can override.
 */
package com.rentatix.claptz.common.ui.swt;

import de.obvara.app.activity.common.CommonComponent;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;

public class SWTComponent<T extends Control> extends CommonComponent {

	/**
	 * The wrapped widget, fixed at construction and returned both by getControl and by getImpl.
	 */
	private final T control;

	public SWTComponent(final T control) {
		super();
		this.control = control;
	}

	protected void basicRedraw() {
		control.redraw();
	}

	protected void basicRedraw(double x, double y, double width, double height,
			boolean all) {
		control.redraw();
	}

	/**
	 * Looks the cursor up by id through SWTTools, using this class's loader and the control's
	 * display.
	 */
	protected void basicSetCursor(String id) {
		final Cursor cursor = SWTTools.getCursor(id, this.getClass()
				.getClassLoader(), control.getDisplay());
		control.setCursor(cursor);
	}

	/**
	 * Unlike the redraw and cursor methods, this does not check for a disposed control first.
	 */
	public void dispose() {
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				control.dispose();
			}
		});
	}

	public T getControl() {
		return control;
	}

	@Override
	public Object getImpl() {
		return control;
	}

	@SuppressWarnings("javadoc")
	public long getWin32WindowHandle() {
		try {
			// the native handle is a platform specific public field
			return Control.class.getField("handle").getLong(control);
		} catch (IllegalArgumentException | IllegalAccessException
				| NoSuchFieldException | SecurityException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public final void redraw() {
		if ((control == null) || control.isDisposed()) {
			return;
		}
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				basicRedraw();
			}
		});
	}

	public final void redraw(final double x, final double y,
			final double width, final double height, final boolean all) {
		if ((control == null) || control.isDisposed()) {
			return;
		}
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				basicRedraw(x, y, width, height, all);
			}
		});
	}

	public void setCursor(final String id) {
		if ((control == null) || control.isDisposed()) {
			return;
		}
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				basicSetCursor(id);
			}
		});
	}

}

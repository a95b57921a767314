package com.rentatix.application.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Draws a focus rectangle on top of its parent, forwarding mouse events to the
 * parent.
 */
public class FocusControl extends Canvas {

	/**
	 * Handles paint and dispose itself and forwards mouse events to the parent, so the overlay
	 * does not take mouse input away from the parent.
	 */
	private Listener thisListener;

	private Listener parentListener;

	private Rectangle rect;

	/**
	 * 
	 * @param parent
	 * @param rect
	 *            a rectangle in relative coordinates
	 */
	public FocusControl(Composite parent, Rectangle rect) {
		super(parent, SWT.NO_BACKGROUND);
		this.rect = rect;
		init();
	}

	private void init() {
		setLocation(0, 0);
		// Covers the whole parent, so the rectangle is given in the parent's client coordinates.
		setSize(getParent().getSize().x, getParent().getSize().y);

		thisListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Paint:
					onPaint(event);
					break;
				case SWT.Dispose:
					onDispose(event);
					break;
				default:
					getParent().notifyListeners(event.type, event);
				}
			}
		};

		parentListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Resize:
					// Keeps the overlay at the parent's size whenever the parent is resized.
					onResize(event);
					break;
				default:
					break;
				}
			}
		};

		addListeners();
	}

	// setter
	// #######

	public void setLocation(int x, int y) {
		// Runs during construction, before the listeners exist. Also, draw paints the focus
		// rectangle at the old position, and the control is then moved to the given absolute
		// position.
		GC gc = new GC(this);
		draw(gc);
		gc.dispose();
		super.setLocation(x, y);
		redraw();
	}

	// ######
	// methods
	// ######

	protected void onDispose(Event event) {
		// Removing the parent listener matters because the parent can outlive this control; it
		// would otherwise call onResize on a disposed canvas.
		removeListeners();
	}

	protected void addListeners() {
		// this
		addListener(SWT.Paint, thisListener);
		addListener(SWT.Dispose, thisListener);

		addListener(SWT.MouseDown, thisListener);
		addListener(SWT.MouseUp, thisListener);
		addListener(SWT.MouseMove, thisListener);

		// parent listener
		getParent().addListener(SWT.Resize, parentListener);
	}

	protected void removeListeners() {
		if (thisListener != null) {
			// this
			removeListener(SWT.Paint, thisListener);
			removeListener(SWT.Dispose, thisListener);

			removeListener(SWT.MouseDown, thisListener);
			removeListener(SWT.MouseUp, thisListener);
			removeListener(SWT.MouseMove, thisListener);
		}

		// The parent may already be disposed when this control is disposed along with it.
		if (parentListener != null && getParent() != null && !getParent().isDisposed()) {
			getParent().removeListener(SWT.Resize, parentListener);
		}
	}

	protected void onPaint(Event event) {
		// clear current selection
		getParent().notifyListeners(SWT.Paint, event);

		// draw focus rectangle
		draw(event.gc);
	}

	protected final void draw(GC gc) {
		// A dash length of 1 gives a dotted outline.
		gc.setLineDash(new int[] { 1 });
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.drawRectangle(rect);
	}

	protected void onResize(Event event) {
		if (isDisposed()) {
			return;
		}
		setSize(getParent().getSize().x, getParent().getSize().y);
	}

	protected void relocate(int dX, int dY) {
		if (isDisposed()) {
			return;
		}
		rect = new Rectangle(rect.x + dX, rect.y + dY, rect.width, rect.height);
	}

	public void setRect(Rectangle rect) {
		// Assumes the current rect is not null; an unchanged rectangle triggers no redraw.
		if (this.rect.equals(rect)) {
			return;
		}
		this.rect = rect;
		redraw();
	}

}
